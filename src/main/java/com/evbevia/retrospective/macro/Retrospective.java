/*
 * Confluence macro that shows a retrospective: in the editor it shows a placeholder image chosen
 * by license state, and on render it works out which retrospective the page shows. It then either
 * embeds the live board through the iframe template or, for HTML, PDF and Word export, renders a
 * static report of participants and action items. The retro id comes from the macro parameter,
 * falling back to the page id. Template retros are swapped for a per-page copy by
 * getRetroIdFromPage before any session data is read. Settings, session data, action items and new
 * copies all go through the injected services.
 */
package com.evbevia.retrospective.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.DefaultImagePlaceholder;
import com.atlassian.confluence.macro.EditorImagePlaceholder;
import com.atlassian.confluence.macro.ImagePlaceholder;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.macro.ResourceAware;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.evbevia.retrospective.model.ActionItem;
import com.evbevia.retrospective.model.BaseUser;
import com.evbevia.retrospective.model.RetrosColumn;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.SessionData;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;
import com.evbevia.retrospective.service.GroupService;
import com.evbevia.retrospective.service.SessionDataService;
import com.evbevia.retrospective.service.SettingsService;
import com.evbevia.retrospective.version.LicenseProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Scanned
public class Retrospective implements Macro, EditorImagePlaceholder, ResourceAware {

    //region Atttributes
    private final SettingsManager settingsManager;
    private final PluginLicenseManager licenseManager;
    private final SessionDataService sessionDataService;
    private final GroupService groupService;
    private final SettingsService settingsService;

    private final Logger LOG = LoggerFactory.getLogger(Retrospective.class);

    /**
     * Velocity context keys under which the iframe template receives the page id and the resolved
     * retro id.
     */
    private static final String UUID = "uuid";
    private static final String BODY_TEMPLATE = "templates/iframe.vm";
    private static final String PAGE_ID = "pageId";
    /**
     * Plugin resource paths relative to the Confluence base URL; getImagePlaceholder and the
     * report prefix them with the base URL, while getResourcePath returns them bare.
     */
    private static final String IMAGE_PATH = "download/resources/retrospectives4confluence:retrospective-resources1767724476122/images/macro-new-placeholder.png";
    private static final String LOGO_PATH = "download/resources/retrospectives4confluence:retrospective-resources1767724476122/images/logo.png";
    private static final String NOT_LICENSE_PATH = "download/resources/retrospectives4confluence:retrospective-resources1767724476122/images/macro-placeholder-renew.png";
    //endregion

    //region Constructor
    @Autowired
    public Retrospective(@ComponentImport SettingsManager settingsManager,
                         @ComponentImport PluginLicenseManager licenseManager,
                         SessionDataService sessionDataService, GroupService groupService,
                         SettingsService settingsService) {
        this.settingsManager = settingsManager;
        this.licenseManager = licenseManager;
        this.sessionDataService = sessionDataService;
        this.groupService = groupService;
        this.settingsService = settingsService;
    }
    //endregion

    //region Public methods
    @Override
    public ImagePlaceholder getImagePlaceholder(Map<String, String> params, ConversionContext ctx) {
        // The placeholder is always 590 by 197 pixels; its URL is absolute, built from the global
        // base URL plus the licensed or renewal image path.
        ImageDimensions dimensions = new ImageDimensions(590, 197);
        String imagePath = this.settingsManager.getGlobalSettings().getBaseUrl() + "/" +
                (isLicenseValid() ? IMAGE_PATH : NOT_LICENSE_PATH);
        return new DefaultImagePlaceholder(imagePath, false, dimensions);
    }

    @Override
    public String execute(Map<String, String> parameters, String body,
                          ConversionContext conversionContext) throws MacroExecutionException {
        String pageId = conversionContext.getEntity().getIdAsString();
        // With no uuid parameter the page's own id is used, so on page 12345 with no parameter the
        // retro id is 12345.
        String uuid = parameters.getOrDefault("agile-retrospectives-for-confluence-uuid", pageId);

        LOG.info("[agile-retrospectives-for-confluence] - PageId: {} UUID: {}", pageId, uuid);
        // An empty parameter value falls back to the entity's numeric id; any other value must
        // parse as a long.
        long retroId = uuid.isEmpty() ? conversionContext.getEntity().getId() : Long.parseLong(uuid);
        // Settings are loaded for the id as given, before template resolution, so in exports the
        // report receives the template's settings while session data and action items below use
        // the resolved copy's id.
        RetrosSettings retrosSettings = this.settingsService.getRetrosSettingsById(retroId);

        // For a template retro this swaps in the page's existing copy or a newly created one; for
        // any other retro the id is unchanged.
        retroId = getRetroIdFromPage(retroId, retrosSettings, Long.parseLong(pageId), conversionContext.getSpaceKey());

        // -1 comes only from a failed settings creation inside getRetroIdFromPage.
        if (retroId == -1) {
            LOG.error("[agile-retrospectives-for-confluence] - Error getting retroId from page {}", pageId);
            throw new MacroExecutionException("Cannot get retroId");
        }

        SessionData sessionData;

        // Export formats get a static HTML report; every other output type renders the iframe
        // template that embeds the board.
        switch (conversionContext.getOutputType()) {
            // Export contexts
            case "html_export":
            case "pdf":
            case "word":
                ActionItem[] actionItems = this.groupService.getActionItemsForRetro(retroId);
                // A missing session is allowed here: generatePDF then returns the placeholder
                // image instead of failing the export.
                sessionData = this.sessionDataService.getSessionDataByUUID(retroId);

                return generatePDF(actionItems, sessionData, retrosSettings, parameters, conversionContext);
            default:
                sessionData = this.sessionDataService.getSessionDataByUUID(retroId);
                // Outside exports a missing session fails the whole render with a macro error.
                if (sessionData == null) {
                    LOG.error("[agile-retrospectives-for-confluence] - Error retrieving and creating new session data with pageId {} and uuid {}",
                            pageId, retroId);
                    throw new MacroExecutionException("The retrospective session can't be found");
                }
                // Starts from Confluence's default Velocity context and adds only the page id and
                // resolved retro id for the template.
                Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();
                contextMap.put(PAGE_ID, pageId);
                contextMap.put(UUID, retroId);

                return VelocityUtils.getRenderedTemplate(BODY_TEMPLATE, contextMap);
        }
    }

    /**
     * A non-template retro id comes back unchanged. For a template, an existing copy for this page
     * is reused. Otherwise a new retro is created with the template's options and columns, the
     * page-to-copy link is saved, and the new id is returned. The method returns -1 only when
     * creating the settings throws; failures while saving columns or the link still propagate.
     * Renders run one at a time here, so two renders of one page never both create a copy.
     */
    public synchronized long getRetroIdFromPage(long retroId, RetrosSettings retrosSettings, long pageId, String spaceKey) {
        if (retrosSettings.isTemplate()) {
            Long retroTemplateId = this.settingsService.searchRetroTemplate(pageId, retroId);
            if (retroTemplateId != null) {
                return retroTemplateId;
            } else {
                RetrosSettingsEntity retro;
                try {
                    retro = settingsService.createAndSaveRetrosSettings(
                            retrosSettings.getVotesPerPlayer(),
                            retrosSettings.getVotesAllowedPerCard(),
                            retrosSettings.isAnonymousPlayersAllowed(),
                            retrosSettings.getPresetModeratorUserKey(),
                            false,
                            retrosSettings.getFormatId(),
                            spaceKey
                    );
                } catch (Exception e) {
                    LOG.error("[agile-retrospectives-for-confluence] - error get retro from createAndSaveRetrosSettings", e);
                    return -1;
                }

                // The copy's columns are recreated from the template's columns in array order.
                RetrosColumn[] columns = retrosSettings.getColumns();
                setColumnsContentToRetroTemplate(retro, columns);
                // Must run before retroId is overwritten: the link records this page, the new
                // copy's id and the template's id, the last taken from the still-unchanged
                // retroId.
                this.settingsService.saveRetroTemplate(pageId, retro.getID(), retroId);
                retroId = retro.getID();
            }
        }
        return retroId;
    }

    /**
     * Creates one column entity per template column, with ids taken from position, so the third
     * column becomes C3 and an empty array creates none. RetroSettingsMapper later orders columns
     * by parsing this number back out, so ids must keep the C-plus-integer form.
     */
    public void setColumnsContentToRetroTemplate(RetrosSettingsEntity retro, RetrosColumn[] columns) {
        for (int i = 0; i < columns.length; i++) {
            String content = columns[i].getContent();
            String color = columns[i].getColor();
            String columnId = "C" + (i + 1);
            settingsService.saveAndCreateRetrosColumn(retro, content, color, columnId);
        }
    }

    @Override
    public Macro.BodyType getBodyType() {
        return Macro.BodyType.NONE;
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.BLOCK;
    }

    @Override
    public String getResourcePath() {
        // Returns the same image choice as the placeholder, but as a relative path without the
        // base URL prefix.
        return isLicenseValid() ? IMAGE_PATH : NOT_LICENSE_PATH;
    }

    @Override
    public void setResourcePath(String resourcePath) {
        // by default doesn't do nothing
    }
    //endregion

    //region Private methods
    private boolean isLicenseValid() {
        // Enables/Disables the license
        if(LicenseProperties.enabled) {
            // Valid only when a license is present and carries no error.
            return  this.licenseManager.getLicense().isDefined() &&
                    !licenseManager.getLicense().get().getError().isDefined();
        }

        // With licensing switched off through LicenseProperties.enabled, every caller sees a valid
        // license, so the normal placeholder is always chosen.
        return true;
    }

    /**
     * Builds the export report. With no session it returns just an img tag for the placeholder.
     * Otherwise it fills the pdf-report template with the logo and base URLs, settings, session,
     * participants in rows of three and action items grouped by column.
     */
    private String generatePDF(ActionItem[] actionItems, SessionData sessionData,
                               RetrosSettings retrosSettings,
                               Map<String, String> parameters,
                               ConversionContext conversionContext) {
        if(sessionData == null) {
            return "<img src=\"" + getImagePlaceholder(parameters, conversionContext).getUrl() + "\"/>";
        }

        Map<String, Object> contextMap = new HashMap<>();
        contextMap.put("logoUrl", this.settingsManager.getGlobalSettings().getBaseUrl() + "/" + LOGO_PATH);
        contextMap.put("baseUrl", this.settingsManager.getGlobalSettings().getBaseUrl());
        contextMap.put("retrosSettings", retrosSettings);
        contextMap.put("sessionData", sessionData);

        // Define participants structure
        // It defines a list of chunks containing 3 elements
        int rows = sessionData.getBaseUsers().length / 3;
        // One extra row beyond length/3 holds the remainder: 7 users give 3 rows filled 3, 3 and
        // 1, while 6 users also give 3 rows with the last one empty; 0 users give one empty row.
        // Unfilled cells stay null.
        BaseUser[][] baseUser = new BaseUser[rows + 1][3];
        BaseUser[] users = sessionData.getBaseUsers();
        int i = 0;
        // Fills row by row in user order; i counts users placed, and once all are placed the
        // remaining cells are left untouched.
        for (int j = 0; j < baseUser.length; j++) {
            for (int k = 0; k < baseUser[j].length; k++) {
                if (i < users.length) {
                    baseUser[j][k] = users[i];
                    i++;
                }
            }
        }

        // Define actionItems structure
        ArrayList<ColumnActionItemsPair> columnActionItemsPairs = new ArrayList<>();
        // Columns keep the settings' order, each paired with the action items whose columnId
        // matches its own; a column with no matching item is left out of the list.
        for (int j = 0; j < retrosSettings.getColumns().length; j++) {
            ColumnActionItemsPair columnActionItemsPair = new ColumnActionItemsPair();
            // Setting retro columns
            columnActionItemsPair.setColumn(retrosSettings.getColumns()[j]);

            for (int k = 0; k < actionItems.length; k++) {
                if (actionItems[k].getColumnId().equals(retrosSettings.getColumns()[j].getColumnId())) {
                    columnActionItemsPair.addActionItem(actionItems[k]);
                }
            }
            if (!columnActionItemsPair.getActionItems().isEmpty()) {
                columnActionItemsPairs.add(columnActionItemsPair);
            }
        }

        // This flag is true only when the retro has no action items at all; the grouped list can
        // still be empty when items exist but match no column.
        contextMap.put("emptyActionItems", actionItems.length == 0);
        contextMap.put("actionItems", columnActionItemsPairs);
        contextMap.put("chunkUsers", baseUser);

        return VelocityUtils.getRenderedTemplate("templates/pdf-report.vm", contextMap);
    }
    //endregion
}
