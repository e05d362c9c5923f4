/*
 * Stores and reads retrospective settings through ActiveObjects. It covers settings rows with
 * their format and columns, links between pages and templates, the list of formats, the preset
 * moderator, and tying a settings row to a Confluence page in the same space. A read by id for
 * which no row exists falls back to unsaved default settings with two columns. getConfluenceTasks
 * checks the retro, the chosen column and the session view, then asks GroupService for groups and
 * filters their action items by a criteria string. From those items it builds Confluence
 * storage-format HTML for an inline task list. createAndSaveRetrosSettings needs a current user
 * key and an existing format id before it writes anything.
 */
package com.evbevia.retrospective.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.evbevia.retrospective.constants.ValuesConstants;
import com.evbevia.retrospective.dto.Format;
import com.evbevia.retrospective.dto.FormatColumn;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.mappers.RetroSettingsMapper;
import com.evbevia.retrospective.model.ActionItem;
import com.evbevia.retrospective.model.ConfluenceTasks;
import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.RetrosColumn;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.User;
import com.evbevia.retrospective.model.entity.FormatColumnEntity;
import com.evbevia.retrospective.model.entity.FormatEntity;
import com.evbevia.retrospective.model.entity.RetrosColumnEntity;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;
import com.evbevia.retrospective.model.entity.RetrosSettingsTemplateEntity;
import com.evbevia.retrospective.model.entity.SessionDataEntity;
import com.evbevia.retrospective.util.DateUtil;
import com.evbevia.retrospective.util.enumerations.ViewName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringEscapeUtils;

import net.java.ao.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handles retros operations.
 */
@Service
public class SettingsService {
    private static final Logger LOGGER = Logger.getLogger(SettingsService.class.getName());

    private final ActiveObjects activeObjects;
    private final RetrospectiveUserService _retrospectiveUserService;
    @ConfluenceImport
    private final ContentService contentService;
    /**
     * Used only by getConfluenceTasks, to get the groups (with their action items) of a retro
     * session.
     */
    private final GroupService groupService;

    @Autowired
    public SettingsService(@ComponentImport ActiveObjects activeObjects,
                           RetrospectiveUserService retrospectiveUserService, ContentService contentService,
                           GroupService groupService) {
        this.activeObjects = activeObjects;
        _retrospectiveUserService = retrospectiveUserService;
        this.contentService = contentService;
        this.groupService = groupService;
    }

    /**
     * Creates and saves a new retros-setting-object with the given options
     **/
    public RetrosSettingsEntity createAndSaveRetrosSettings(int votesPerPlayer, int votesPerCard,
                                                            boolean anonymousIdeas,
                                                            String presetModeratorUserKey, boolean isTemplate,
                                                            Integer formatId, String spaceKey) throws Exception {

        // Only one row is created per call, once the checks below pass. Its creator, format and
        // space key are all set before the single save at the end.
        String currentUserKey = _retrospectiveUserService.getCurrentUserKey();

        // A null or empty user key ends the call with a plain Exception before any row is created,
        // so no settings row is written without a creator.
        if (currentUserKey == null || currentUserKey.isEmpty()) {
            LOGGER.warn("The current user key is null or empty at SettingsService#createAndSaveRetrosSettings");
            throw new Exception("Empty current user key");
        }

        // An unknown format id ends the call with a 400 response before the settings row is
        // created, so no row is left without a format.
        FormatEntity formatEntity = activeObjects.get(FormatEntity.class, formatId);
        if (formatEntity == null) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        // activeObjects.create inserts the row at once; the setters below change it in memory only
        // until the save() call writes them.
        RetrosSettingsEntity retrosSettingsEntity = activeObjects.create(RetrosSettingsEntity.class);
        retrosSettingsEntity.setCreatorUserKey(currentUserKey);
        retrosSettingsEntity.setAnonymousPlayersAllowed(anonymousIdeas);
        retrosSettingsEntity.setVotesAllowedPerCard(votesPerCard);
        retrosSettingsEntity.setVotesPerPlayer(votesPerPlayer);
        retrosSettingsEntity.setPresetModeratorUserKey(presetModeratorUserKey);
        retrosSettingsEntity.setIsTemplate(isTemplate);
        retrosSettingsEntity.setFormat(formatEntity);
        retrosSettingsEntity.setSpaceKey(spaceKey);
        retrosSettingsEntity.save();
        return retrosSettingsEntity;
    }

    /**
     * Looks up the link row for this page and template pair. It returns the retro id of the first
     * match, or null when there is none, so callers must handle null rather than a zero id.
     */
    public Long searchRetroTemplate(long pageId, long templateId) {
        RetrosSettingsTemplateEntity[] retroTemplate = activeObjects.find(RetrosSettingsTemplateEntity.class,
                QueryHelper.ByPageIdAndTemplateId(pageId, templateId));

        if (retroTemplate.length == 0) return null;

        return retroTemplate[0].getRetroId();
    }

    /**
     * Writes a row linking the page and template uuid to the retro id. Nothing checks for an
     * existing pair, so a repeated call adds a second row, and searchRetroTemplate then returns
     * whichever match comes first.
     */
    public void saveRetroTemplate(long pageId, long uuid, long uuidTemplate) {

        RetrosSettingsTemplateEntity retrosTemplate = activeObjects.
                create(RetrosSettingsTemplateEntity.class);

        retrosTemplate.setUuidTemplate(uuidTemplate);
        retrosTemplate.setRetroId(uuid);
        retrosTemplate.setPageId(pageId);
        retrosTemplate.save();
    }


    /**
     * Creates and saves a new retros-column-object with the given options
     **/
    public RetrosColumnEntity saveAndCreateRetrosColumn(RetrosSettingsEntity retrosSettingsEntity,
                                                        String columnContent,
                                                        String color,
                                                        String columnId) {
        // The column is tied to its settings row through setSettingsEntity. The columnId string
        // given here is the key that getConfluenceTasks later matches against its columnId
        // argument.
        RetrosColumnEntity retrosColumnEntity = activeObjects.create(RetrosColumnEntity.class);
        retrosColumnEntity.setColumnId(columnId);
        retrosColumnEntity.setContent(columnContent);
        retrosColumnEntity.setColor(color);
        retrosColumnEntity.setSettingsEntity(retrosSettingsEntity);
        retrosColumnEntity.save();
        return retrosColumnEntity;
    }

    /**
     * Creates the default RetrosSetting object (2 columns and values -> 'What went well?' and 'What didn't go well?'
     * corresponding to columns-ids -> C1 and C2).
     * Is used if no RetrosSetting Exist for a specific UUID.
     */
    private RetrosSettings getDefaultSettings() {
        // Built in memory and never saved. Only the two columns and the creator key are set; every
        // other field keeps the RetrosSettings default.
        RetrosSettings settings = new RetrosSettings();

        List<RetrosColumn> columns = new ArrayList<>();

        RetrosColumn columnWell = new RetrosColumn();
        columnWell.setColumnId(ValuesConstants.DEFAULT_COLUMN_ID_C1);
        columnWell.setContent(ValuesConstants.DEFAULT_CONTENT_C1);
        columnWell.setColor(ValuesConstants.DEFAULT_COLOR_C1);

        columns.add(columnWell);

        RetrosColumn columnWrong = new RetrosColumn();
        columnWrong.setColumnId(ValuesConstants.DEFAULT_COLUMN_ID_C2);
        columnWrong.setContent(ValuesConstants.DEFAULT_CONTENT_C2);
        columnWrong.setColor(ValuesConstants.DEFAULT_COLOR_C2);

        columns.add(columnWrong);

        settings.setColumns(columns.toArray(new RetrosColumn[columns.size()]));
        settings.setCreatorUserKey(ValuesConstants.DEFAULT_CREATOR_USER_KEY);

        return settings;
    }

    /**
     * Gets the RetroSettingsEntity for a specific UUID and from it
     * a mapped RetroSettings. If no RetrosSettings exist, returns the default
     * RetrosObject.
     */
    public RetrosSettings getRetrosSettingsById(long id) {
        // Only the first match is mapped. When there is no match, callers get the unsaved default
        // columns instead of an error.
        RetrosSettingsEntity[] retrosSettingsResult =
                activeObjects.find(RetrosSettingsEntity.class, QueryHelper.ById(id));
        if (retrosSettingsResult.length == 0) {
            return getDefaultSettings();
        }

        return RetroSettingsMapper.map(retrosSettingsResult[0]);
    }

    /**
     * Gets the RetroSettings for a specific UUID and set a new User as preset
     * moderator of that RetroSettings just if the actual preset moderator
     * is not the RETROS_DYNAMIC_MODERATOR.
     *
     * @return boolean
     */
    public boolean updatePresetModeratorForRetrosSettingsById(long id, String newPresetModeratorUserKey) {
        // Returns true only when a settings row exists and its preset moderator is not the
        // dynamic-moderator marker. A retro in dynamic mode keeps that mode, and the call returns
        // false, just as it does for a missing id.
        RetrosSettingsEntity[] retrosSettingsResult =
                activeObjects.find(RetrosSettingsEntity.class, QueryHelper.ById(id));
        if (retrosSettingsResult.length > 0) {
            RetrosSettingsEntity settingsEntity = retrosSettingsResult[0];
            if (!(settingsEntity.getPresetModeratorUserKey().equals(RetrosSettings.DYNAMIC_MODERATOR))) {
                settingsEntity.setPresetModeratorUserKey(newPresetModeratorUserKey);
                settingsEntity.save();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Gets the active objects of Formats table
     */
    public Format[] getFormats() {
        // Each format row becomes a Format holding its id, its name and the content and color of
        // its columns, in the order getFormatColumns returns them. An empty table gives an empty
        // array.
        FormatEntity[] formatEntities = activeObjects.find(FormatEntity.class);
        Format[] formats = new Format[formatEntities.length];
        for (int i = 0; i < formatEntities.length; i++) {
            int formatId = formatEntities[i].getID();
            FormatColumnEntity[] columnEntities = formatEntities[i].getFormatColumns();
            FormatColumn[] formatColumns = new FormatColumn[columnEntities.length];
            String formatName = formatEntities[i].getName();
            for (int j = 0; j < columnEntities.length; j++) {
                String content = columnEntities[j].getContent();
                String color = columnEntities[j].getColor();
                formatColumns[j] = new FormatColumn(content, color);
            }
            formats[i] = new Format(formatId, formatName, formatColumns);
        }
        return formats;
    }

    /**
     * Returns a list of all retrospective settings.
     */
    public List<RetrosSettings> getAllRetros() {
        // The find and the mapping of every row run inside one transaction. When there are no
        // rows, an empty list is returned.
        return activeObjects.executeInTransaction(() -> {
            RetrosSettingsEntity[] retrosSettingsResult =
                    activeObjects.find(RetrosSettingsEntity.class);
            List<RetrosSettings> allMappedRetros = new ArrayList<>();
            if (retrosSettingsResult.length > 0) {
                Arrays.stream(retrosSettingsResult)
                        .forEach(retroEntity -> allMappedRetros.add(RetroSettingsMapper.map(retroEntity)));
            }
            return allMappedRetros;
        });
    }

    /**
     * Links a settings row to a Confluence page. The row is found by primary key first, and
     * otherwise by the first row whose PAGE_ID equals pageId. If neither lookup finds a row,
     * nothing changes.
     */
    public void initSettings(int settingsId, long pageId) throws FourHundredException {
        RetrosSettingsEntity retrosSettingsEntity = activeObjects
                .get(RetrosSettingsEntity.class, settingsId);
        if (retrosSettingsEntity == null) {
            RetrosSettingsEntity[] retrosSettingsArrayEntity = activeObjects.find(RetrosSettingsEntity.class,
                    Query.select().where("PAGE_ID = ?", pageId));
            if (retrosSettingsArrayEntity.length == 0) {
                return;
            }

            retrosSettingsEntity = retrosSettingsArrayEntity[0];
        }

        // Once a page id is stored it is kept, so later calls naming another page leave the row
        // unchanged.
        if (retrosSettingsEntity.getPageId() != null) {
            // The settings are already linked to a page.
            return;
        }

        // The space is expanded so that page.getSpace().getKey() can be read below. When no page
        // is found, fetchOrNull gives null and the method returns without saving.
        Content page = contentService.find(new Expansion("space"))
                .withType(ContentType.PAGE)
                .withId(ContentId.of(pageId))
                .fetchOrNull();

        if (page == null) {
            return;
        }

        // A row created without a space key takes the page's space. The equality check that
        // follows then passes for that row.
        if (retrosSettingsEntity.getSpaceKey() == null) {
            retrosSettingsEntity.setSpaceKey(page.getSpace().getKey());
        }

        // the page needs to be in the same space as the retros was created
        if (!retrosSettingsEntity.getSpaceKey().equals(page.getSpace().getKey())) {
            // The row is not saved when the spaces differ, so it stays unlinked and a later call
            // can still link it.
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }
        // The id stored is the one Confluence reports for the fetched page.
        retrosSettingsEntity.setPageId(page.getId().asLong());
        retrosSettingsEntity.save();
    }

    /**
     * Checks run in this order: unknown retro gives 404, no columns gives 409, no column with this
     * id gives 400, no session data gives 409, and a view other than RESULT gives 400. retroId is
     * used as the page key for the session and group lookups, while pageId only fills the content
     * id attribute of the task list.
     */
    public ConfluenceTasks getConfluenceTasks(int retroId, long pageId, String columnId, String criteria,
                                              List<ThinkElement> ideas) throws FourHundredException {
        RetrosSettingsEntity retrosSettingsEntity = activeObjects.get(RetrosSettingsEntity.class, retroId);

        if (retrosSettingsEntity == null) {
            // Unknown Retro Id
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }

        if (retrosSettingsEntity.getColumns() == null) {
            throw new FourHundredException(Response.Status.CONFLICT);
        }

        // Takes the first column whose id equals columnId, skipping null columns and null ids. Its
        // content becomes the subheading of the generated HTML.
        Optional<RetrosColumnEntity> retrosColumnEntityOptional = Arrays
                .stream(retrosSettingsEntity.getColumns())
                .filter(retrosColumnEntity -> retrosColumnEntity != null
                        && retrosColumnEntity.getColumnId() != null
                        && retrosColumnEntity.getColumnId().equals(columnId))
                .findFirst();

        if (!retrosColumnEntityOptional.isPresent()) {
            // InconsistentId
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        // Only the first session row found for the retro is examined.
        SessionDataEntity[] sessionDataEntities = activeObjects.executeInTransaction(() ->
                activeObjects.find(SessionDataEntity.class, QueryHelper.ByPageId(retroId)));
        if (sessionDataEntities.length == 0) {
            throw new FourHundredException(Response.Status.CONFLICT);
        }

        SessionDataEntity sessionDataEntity = sessionDataEntities[0];
        // Tasks are exported only once the session has reached the result view; a null view name
        // is treated like any other view.
        if (sessionDataEntity.getViewName() == null || !sessionDataEntity.getViewName().
                equals(ViewName.RESULT.getValue())) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        RetrosColumnEntity retrosColumnEntity = retrosColumnEntityOptional.get();
        // A group counts as part of the column of its first idea. Its action items are used only
        // when that idea's column id matches and the group has non-null idea and action-item
        // lists; each item is then kept or dropped by the criteria predicate.
        List<GroupElement> groupList = groupService.getGroupsByPageId(retroId, ideas).getGroupList();

        // Get Action Items by columnId
        List<ActionItem> actionItemList = groupList.stream()
                .filter(groupElement -> groupElement.getIdeas() != null
                        && groupElement.getIdeas().get(0).getColumnId().equals(columnId)
                        && groupElement.getActionItems() != null)
                .flatMap(groupElement -> groupElement.getActionItems()
                        .stream().filter(getActionItemCriteriaPredicate(criteria)))
                .collect(Collectors.toList());

        // Each item becomes one list entry. The description and the assignee's key and name pass
        // through escapeXml so that user text cannot alter the markup. Items with an assignee get
        // a Confluence user link, and complete items get the checked class. Entries are joined
        // with no separator, so when no items match the list is empty.
        String listElements = actionItemList
                .stream()
                .map(actionItem -> {
                    String mention = "";
                    User assigneeUser = actionItem.getAssigneeUser();

                    if (assigneeUser != null) {
                        mention = "<a userkey=\"" + StringEscapeUtils.escapeXml(assigneeUser.getUserKey())
                                + "\" data-linked-resource-type=\"userinfo\" data-linked-resource-default-alias=\""
                                + StringEscapeUtils.escapeXml(assigneeUser.getUserName())
                                + "\" class=\"confluence-link\">"
                                + StringEscapeUtils.escapeXml(assigneeUser.getUserName()) + "</a>";
                    }

                    String classCheck = actionItem.getComplete() ? "class=\"checked\"" : "";

                    // The task-id value is left empty
                    return "<li data-inline-task-id=\"\" " + classCheck + ">"
                            + StringEscapeUtils.escapeXml(actionItem.getDescription())
                            + "&nbsp;\ufeff" + mention + "</li>";
                }).collect(Collectors.joining());

        String completionDate;
        try {
            // The stored completion date is parsed in the year/month/day time pattern and
            // rewritten as day, full month name, year. If parsing fails, the current date is
            // formatted the same way, so the heading always has a date.
            completionDate = DateUtil.stringDateChangeFormat("yyyy/MM/dd HH:mm:ss",
                    sessionDataEntity.getCompletionDate(), "dd/MMMM/yyyy");
        } catch (ParseException e) {
            // If is not possible to parse the output date the date of the request will be set...
            completionDate = DateUtil.stringFormat(new Date(), "dd/MMMM/yyyy");
        }

        // The page structure is: heading with the date, subheading with the escaped column text,
        // then the task list whose content id is pageId. pageId is a long, so it needs no
        // escaping.
        String taskContentBuilder = "<h2><span>Action items for the Retrospective session of "
                + completionDate + "</span></h2>"
                + "<h3><span>" + StringEscapeUtils.escapeXml(retrosColumnEntity.getContent()) + "</span></h3>"
                + "<ul class=\"inline-task-list\" data-inline-tasks-content-id=\""
                + pageId + "\">"
                + listElements + "</ul>";

        // Only the content field is set on the returned object.
        ConfluenceTasks confluenceTasks = new ConfluenceTasks();
        confluenceTasks.setContent(taskContentBuilder);

        return confluenceTasks;
    }

    /**
     * Three keywords besides "all" select resolved, unresolved or unassigned items; any other
     * string is taken as a user key. For example, "onlyUnassigned" keeps items with no assignee,
     * while "abc123" keeps only items whose assignee key equals "abc123". A null criteria makes
     * the switch throw NullPointerException.
     */
    private Predicate<ActionItem> getActionItemCriteriaPredicate(String criteria) {
        switch (criteria) {
            case "all":
                return actionItem -> true;
            case "onlyResolved":
                return ActionItem::getComplete;
            case "onlyUnresolved":
                return actionItem -> !actionItem.getComplete();
            case "onlyUnassigned":
                return actionItem -> actionItem.getAssigneeUser() == null;
            default:
                return actionItem -> actionItem.getAssigneeUser() != null
                        && actionItem.getAssigneeUser().getUserKey() != null
                        && actionItem.getAssigneeUser().getUserKey().equals(criteria);

        }


    }
}
