/*
 * Builds one cloud-migration RetrospectiveDTO for each retrospective that SettingsService returns,
 * and returns them as a list. For each retro it reads the session state, the participants and the
 * ideas that GroupService has grouped, then turns them into settings, columns, vote-sorted issues
 * with notes and action items, and players. Server user keys are prefixed and translated to cloud
 * account ids through the migration gateway. A per-retro map caches those lookups, so a key
 * already mapped is never requested again for that retro. Reading a retro with no session row also
 * creates and saves a default row for it.
 */
package com.evbevia.retrospective.migration_to_cloud.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.DeletedUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.migration.app.gateway.AppCloudMigrationGateway;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.user.UserKey;
import com.evbevia.retrospective.constants.ValuesConstants;
import com.evbevia.retrospective.dto.BaseUserWithModerator;
import com.evbevia.retrospective.mappers.SessionDataMapper;
import com.evbevia.retrospective.mappers.ThinkElementMapper;
import com.evbevia.retrospective.migration_to_cloud.dto.ActionItemDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.ColumnDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.IssueDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.MigrationsDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.NoteDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.PlayerDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.PlayerVoteDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.RetrospectiveDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.ServerMigrationDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.SettingsDTO;
import com.evbevia.retrospective.model.ActionItem;
import com.evbevia.retrospective.model.BaseUser;
import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.SessionData;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.VoteElement;
import com.evbevia.retrospective.model.entity.ActionItemEntity;
import com.evbevia.retrospective.model.entity.FormatEntity;
import com.evbevia.retrospective.model.entity.SessionDataEntity;
import com.evbevia.retrospective.model.entity.SessionUserEntity;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;
import com.evbevia.retrospective.service.GroupService;
import com.evbevia.retrospective.service.QueryHelper;
import com.evbevia.retrospective.service.SettingsService;
import com.evbevia.retrospective.util.DateUtil;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RetrosMapDataService {

  private SettingsService settingsService;
  private GroupService groupService;
  private ActiveObjects activeObjects;
  private UserAccessor userAccessor;

  /**
   * Maps server view names to cloud locations, with both "result" and "archived" collapsing to
   * "results". The lookups below call equals on the result, so each view name read from session
   * data is expected to be one of these keys.
   */
  private static final Map<String,String>  RETROS_LOCATION = new HashMap<>();
  private static final String WAIT_LOCATION = "wait";
  private static final String THINK_LOCATION = "think";
  private static final String GROUP_LOCATION = "group";
  private static final String VOTE_LOCATION = "vote";
  private static final String DISCUSS_LOCATION = "discuss";
  private static final String RESULTS_CLOUD_LOCATION = "results";
  /**
   * Every gateway request key and every read from the mapping cache is built as this prefix
   * followed by the server user key, so requests and reads must build the string the same way.
   */
  private static final String CONFLUENCE_USER_KEY_PREFIX = "confluence.userkey/";
  private static final String RESULT_VIEW = "result";
  private static final String ARCHIVED_VIEW = "archived";


  static {
        RETROS_LOCATION.put(ARCHIVED_VIEW, RESULTS_CLOUD_LOCATION);
        RETROS_LOCATION.put(RESULT_VIEW,RESULTS_CLOUD_LOCATION);
        RETROS_LOCATION.put(WAIT_LOCATION,WAIT_LOCATION);
        RETROS_LOCATION.put(THINK_LOCATION,THINK_LOCATION);
        RETROS_LOCATION.put(GROUP_LOCATION,GROUP_LOCATION);
        RETROS_LOCATION.put(VOTE_LOCATION,VOTE_LOCATION);
        RETROS_LOCATION.put(DISCUSS_LOCATION,DISCUSS_LOCATION);
  }


  @Autowired
  public RetrosMapDataService(
    SettingsService settingsService,
    GroupService groupService,
    @ComponentImport ActiveObjects activeObjects,
    @ComponentImport UserAccessor userAccessor) {
      this.settingsService = settingsService;
      this.groupService = groupService;
      this.activeObjects = activeObjects;
      this.userAccessor =  userAccessor;
  }

  /**
   * Exports every retro as a non-deleted, non-archived template with zero uses, stamped with
   * clientKey, in the order SettingsService returns them. transferId and gateway select the
   * "identity:user" mappings used to turn server user keys into cloud account ids.
   */
  public List<RetrospectiveDTO> matchRetrosForCloud(String transferId, AppCloudMigrationGateway gateway, String clientKey){

    // Format rows are read once for all retros and indexed by id, so a retro whose formatId has no
    // row gets a null format name.
    FormatEntity[] formatsArray = activeObjects.executeInTransaction(()-> {
      return activeObjects.find(FormatEntity.class);
    });

    Map<Integer, String> formats = new HashMap<>();
    Arrays.stream(formatsArray).forEach( format ->
      formats.put(format.getID(),format.getName()));

    List<RetrosSettings> retrosInServer = settingsService.getAllRetros();
    List<RetrospectiveDTO> retrosForCloud = new ArrayList<>();

    for (RetrosSettings retro : retrosInServer) {

      int retroId = retro.getId();
      String presetModeratorKey = retro.getPresetModeratorUserKey();
      // A blank creator key is normalised to null, so the lookup key built below becomes the
      // prefix followed by the text "null".
      String creatorUserKey =  StringUtils.isBlank(retro.getCreatorUserKey())? null :retro.getCreatorUserKey();
      // A moderator counts as static only when a preset key exists and is not the
      // DYNAMIC_MODERATOR marker. This flag can still be turned off later if that user is gone.
      boolean useStaticModerator = presetModeratorKey!=null && !presetModeratorKey.equals(RetrosSettings.DYNAMIC_MODERATOR) ;
      Set<String> retroUserKeys = new HashSet<>();
      retroUserKeys.add(CONFLUENCE_USER_KEY_PREFIX + creatorUserKey);
      if(useStaticModerator)
        retroUserKeys.add(CONFLUENCE_USER_KEY_PREFIX + presetModeratorKey);
      // This map acts as the mapping cache for the retro. Every later lookup only requests the
      // keys that are not in it yet and merges the answers in with putAll.
      Map<String, String> retroUserKeyMappings = gateway.getMappingById(transferId,"identity:user",retroUserKeys);

      RetrospectiveDTO retroForCloud = new RetrospectiveDTO();
      retroForCloud.setDeleted(Boolean.FALSE);
      retroForCloud.setArchived(Boolean.FALSE);
      retroForCloud.setTemplate(Boolean.TRUE);
      retroForCloud.setTemplateUses(0);
      retroForCloud.setRoomId(null);
      retroForCloud.setClientKey(clientKey);
      retroForCloud.setInstanceId(null);
      retroForCloud.setCreatedBy(retroUserKeyMappings.get(CONFLUENCE_USER_KEY_PREFIX + creatorUserKey));

      retroForCloud.setFormat(null);
      retroForCloud.setAccessRestrictions(new ArrayList<>());
      retroForCloud.setFormatName(formats.get(retro.getFormatId()));

      // Reads session data inside one transaction and falls back to createDefaultSessionData,
      // which saves a row in the "wait" view. It then attaches the participants and the preset
      // moderator key to that session data.
      SessionData retroSessionData = activeObjects.executeInTransaction(()->{
        SessionDataEntity[] sessionDataEntities = activeObjects.find(SessionDataEntity.class, QueryHelper.ByPageId(retroId));
        SessionData sessionData;

        if (sessionDataEntities.length > 0) {
          sessionData = SessionDataMapper.map(sessionDataEntities[0]);
        } else {
          sessionData = createDefaultSessionData(retroId);
        }

        String view = sessionData.getViewName();

        // By default only the users matched by the last-seen query are taken. For result and
        // archived views, every session user of the page is taken instead.
        Query participantsQuery = QueryHelper.ByPageIdAndLastSeen(retroId);

        if (ARCHIVED_VIEW.equals(view) || RESULT_VIEW.equals(view)) {
          participantsQuery = QueryHelper.ByPageId(retroId);
        }

        SessionUserEntity[] sessionUserEntities = activeObjects.find(
          SessionUserEntity.class, participantsQuery
        );

        List<BaseUser> participants = new ArrayList<>();
        for (int i = 0; i < sessionUserEntities.length; i++) {
          SessionUserEntity sessionUserEntity = sessionUserEntities[i];
          BaseUser baseUser = new BaseUser();
          baseUser.setId(sessionUserEntity.getID());
          baseUser.setFullName(sessionUserEntity.getFullName());
          baseUser.setImageUri(sessionUserEntity.getImageUri());
          baseUser.setName(sessionUserEntity.getName());
          baseUser.setPageId(sessionUserEntity.getPageId());
          baseUser.setNumericPageId(sessionUserEntity.getNumericPageId());
          baseUser.setUserKey(sessionUserEntity.getUserKey());
          baseUser.setConnected(sessionUserEntity.getIsConnected());
          // No participant is flagged as moderator here. The preset moderator key travels
          // separately through BaseUserWithModerator.
          baseUser.setModerator(false);
          baseUser.setReady(sessionUserEntity.getIsReady());
          baseUser.setParticipant(sessionUserEntity.getIsParticipant());
          participants.add(baseUser);
        }

        BaseUserWithModerator participantsWithModerator = new BaseUserWithModerator(
          participants.toArray(new BaseUser[participants.size()]),
          null, presetModeratorKey
        );

        sessionData.setParticipants(participantsWithModerator.getParticipants());
        sessionData.setPresetModeratorUserKey(participantsWithModerator.getPresetModeratorUserKey());


        return sessionData;

      });


      String retroView = retroSessionData.getViewName();
      // Finished means the location is "results", and started means the location is anything but
      // "wait". For example, "archived" gives results, finished and started, while "wait" gives
      // neither finished nor started.
      retroForCloud.setFinished(RETROS_LOCATION.get(retroView).equals(RESULTS_CLOUD_LOCATION));
      retroForCloud.setLocation(RETROS_LOCATION.get(retroView));
      retroForCloud.setStarted(!RETROS_LOCATION.get(retroView).equals(WAIT_LOCATION));
      retroForCloud.setServerMigration(new ServerMigrationDTO(retroId));
      if (retroForCloud.isFinished()) {
        String completionDate = retroSessionData.getCompletionDate();
        // The default finish date is the current zoned time. Splitting at "[" drops the bracketed
        // zone id that ZonedDateTime.toString appends after the offset.
        String finishDate = LocalDateTime.now().atZone(ZoneId.systemDefault()).toString().split("\\[")[0];
        try {
          // A stored completion date must match yyyy/MM/dd HH:mm:ss. An empty date, which a
          // default session without action items gets, keeps the current time. A parse failure
          // lands in the catch block, which also uses the current time.
          if (completionDate != null && !completionDate.isEmpty()) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
            LocalDateTime dateTime = LocalDateTime.parse(completionDate, formatter);
            finishDate = dateTime.atZone(ZoneId.systemDefault()).toString().split("\\[")[0];
          }
          retroForCloud.setFinishDate(finishDate);
        } catch (Exception e) {
          retroForCloud.setFinishDate(LocalDateTime.now().atZone(ZoneId.systemDefault()).toString().split("\\[")[0]);
        }
      }

      SettingsDTO settingsDTO = new SettingsDTO();
      settingsDTO.setGuid(null);
      settingsDTO.setVotesPerPlayer(retro.getVotesPerPlayer());
      // A limit of 0 in the server settings means unlimited, for votes per player and likewise for
      // votes per card.
      settingsDTO.setUnlimitedVotesPerPlayer(retro.getVotesPerPlayer() == 0);
      settingsDTO.setVotesPerCard(retro.getVotesAllowedPerCard());
      settingsDTO.setUnlimitedVotesPerCard(retro.getVotesAllowedPerCard() == 0);
      settingsDTO.setAnonymous(retro.isAnonymousPlayersAllowed());

      // Set moderator account id.
      if (useStaticModerator) {
        // A static moderator is kept only if the user still exists and is neither deleted nor
        // deactivated. Otherwise the retro is downgraded to a dynamic moderator, and that
        // downgrade is what setUseStaticModerator below exports.
        ConfluenceUser user = userAccessor.getUserByKey(new UserKey(presetModeratorKey));
        if(user != null && !DeletedUser.isDeletedUser(user) && !userAccessor.isDeactivated(user.getName()))
          settingsDTO.setModeratorAccountId(retroUserKeyMappings.get(CONFLUENCE_USER_KEY_PREFIX + presetModeratorKey));
        else{
          useStaticModerator=false;
          settingsDTO.setModeratorAccountId(null);
        }
      } else {
        settingsDTO.setModeratorAccountId(null); // static vs. dynamic
      }
      settingsDTO.setUseStaticModerator(useStaticModerator); // static vs. dynamic

      retroForCloud.setSettings(settingsDTO);
      // Every exported retro is flagged as coming from a migration.
      MigrationsDTO migrationsDTO = new MigrationsDTO(Boolean.TRUE);
      retroForCloud.setMigrations(migrationsDTO);


      List<ColumnDTO> columns = new ArrayList<>();

      // Columns are copied in the order the server settings hold them, keeping the column id,
      // content and colour.
      Arrays.stream(retro.getColumns()).forEach( column ->
        columns.add(new ColumnDTO(column.getColumnId(),column.getContent(),column.getColor())));

      retroForCloud.setColumns(columns);

      // Think elements are loaded separately and handed to GroupService, which builds the groups.
      // Groups with a null idea list are dropped next, so later code can call getIdeas safely.
      List<GroupElement> retroGroups = groupService.getGroupsByPageId(retroId,getThinkElementsList(retroId)).getGroupList();

      //Filter first the groups with ideas.
      retroGroups = retroGroups.stream()
              .filter(retroGroup -> retroGroup.getIdeas() != null)
              .collect(Collectors.toList());

      //Separate the groups of non-grouped items which have more than one item.
      List<GroupElement> groupOfIdeasNonGrouped = retroGroups.stream()
              .filter(groupElement -> !groupElement.isGrouped() && groupElement.getIdeas().size()>1)
              .collect(Collectors.toList());

      // Each ungrouped bucket holding more than one idea is split into one single-idea group per
      // idea, with a null description. For example, a loose bucket of three ideas becomes three
      // issues.
      for (GroupElement groupElement: groupOfIdeasNonGrouped) {
        for (ThinkElement ideaElement: groupElement.getIdeas()) {
          List<ThinkElement> groupIdeas = new ArrayList<>();
          groupIdeas.add(ideaElement);
          retroGroups.add(new GroupElement(null,groupIdeas));
        }
      }

      // The original buckets are removed after their single-idea copies are appended, so each idea
      // is exported only once. The final order comes from the sort further down.
      retroGroups.removeAll(groupOfIdeasNonGrouped);

      List<IssueDTO> issueDTOS = new ArrayList<>();

      for (GroupElement groupElement : retroGroups) {
        IssueDTO issueDTO = new IssueDTO();

        List<ThinkElement> groupIdeas = groupElement.getIdeas();
        String groupDescription = groupElement.getDescription();
        // A single-idea group is titled by the idea text itself. A larger group uses its
        // description, or "Untitled group" when the description is null or empty.
        if(groupIdeas.size() == 1) {
          issueDTO.setTitle(groupIdeas.get(0).getIdea());
          issueDTO.setType(null);
        }
        else {
          if(groupDescription== null || groupDescription.isEmpty())
            groupDescription = "Untitled group";
          issueDTO.setTitle(groupDescription);
          issueDTO.setType(null);
        }

        // Votes are summed over every voter of the group. For example, entries of 2 and 1 give a
        // total of 3.
        int groupTotalVotes =0;
        for(VoteElement v: groupElement.getVoteList()){
          groupTotalVotes+=v.getVotes();
        }

        issueDTO.setTotalVotes(groupTotalVotes);
        // Voter keys are only resolved when the group has at least one vote. Otherwise playerVotes
        // is an empty list.
        if(groupTotalVotes >0) {
          List<PlayerVoteDTO> playerVoteDTOS = new ArrayList<>();
          // Only keys missing from the cache are collected, and the gateway is skipped when the
          // set is empty. A voter without a mapping gets a null account id.
          retroUserKeys = groupElement.getVoteList().stream()
                  .map(votePerGroup->CONFLUENCE_USER_KEY_PREFIX+ votePerGroup.getUserKey())
                  .filter(userKeyWithPrefix->!retroUserKeyMappings.containsKey(userKeyWithPrefix))
                  .collect(Collectors.toSet());
          if (!retroUserKeys.isEmpty())
            retroUserKeyMappings.putAll(gateway.getMappingById(transferId,"identity:user",retroUserKeys));
          groupElement.getVoteList().forEach(votePerGroup ->
                  playerVoteDTOS.add(new PlayerVoteDTO(retroUserKeyMappings.get(CONFLUENCE_USER_KEY_PREFIX + votePerGroup.getUserKey()), votePerGroup.getVotes())));
          issueDTO.setPlayerVotes(playerVoteDTOS);
        }
        else
          issueDTO.setPlayerVotes(new ArrayList<>());


        // Ideas without a user or user key are left out of the lookup. Their notes still look up
        // the prefix followed by "null" for the author.
        retroUserKeys = groupElement.getIdeas().stream()
                .filter(idea -> idea.getUser()!= null && idea.getUser().getUserKey()!= null)
                .map(idea->CONFLUENCE_USER_KEY_PREFIX+ idea.getUser().getUserKey())
                .filter(userKeyWithPrefix->!retroUserKeyMappings.containsKey(userKeyWithPrefix))
                .collect(Collectors.toSet());
        if (!retroUserKeys.isEmpty())
          retroUserKeyMappings.putAll(gateway.getMappingById(transferId,"identity:user",retroUserKeys));

        List<NoteDTO> noteDTOS = new ArrayList<>();
        groupElement.getIdeas().forEach(groupIdea -> {
          String authorUserKey = groupIdea.getUser()==null?null:groupIdea.getUser().getUserKey();
          noteDTOS.add(new NoteDTO( null, groupIdea.getIdea(), retroUserKeyMappings.get(CONFLUENCE_USER_KEY_PREFIX + authorUserKey), groupIdea.getColumnId(), null));
        });

        issueDTO.setNotes(noteDTOS);


        List<ActionItemDTO> actionItemDTOS = new ArrayList<>();
        List<ActionItem> groupActionItems = groupElement.getActionItems();
        // A group with a null action item list exports an empty list. Assignee keys are resolved
        // through the same cache-then-gateway step used for votes and notes.
        if(groupActionItems != null) {

          retroUserKeys = groupActionItems.stream()
                  .filter(groupActionItem -> groupActionItem.getAssigneeUser()!= null && groupActionItem.getAssigneeUser().getUserKey()!= null)
                  .map(groupActionItem->CONFLUENCE_USER_KEY_PREFIX+ groupActionItem.getAssigneeUser().getUserKey())
                  .filter(userKeyWithPrefix->!retroUserKeyMappings.containsKey(userKeyWithPrefix))
                  .collect(Collectors.toSet());
          if (!retroUserKeys.isEmpty())
            retroUserKeyMappings.putAll(gateway.getMappingById(transferId,"identity:user",retroUserKeys));

          groupActionItems.forEach(groupActionItem -> {
            String assigneeUserKey = groupActionItem.getAssigneeUser()==null?null:groupActionItem.getAssigneeUser().getUserKey();
            actionItemDTOS.add(new ActionItemDTO(groupActionItem.getDescription(), groupActionItem.getComplete(), retroUserKeyMappings.get(CONFLUENCE_USER_KEY_PREFIX + assigneeUserKey), null));
          });
        }
        issueDTO.setActionItems(actionItemDTOS);
        issueDTOS.add(issueDTO);
      }
      // Issues are sorted by total votes, highest first. Collections.sort is stable, so issues
      // with equal totals keep their grouping order.
      Collections.sort(issueDTOS, (issue1, issue2) -> issue2.getTotalVotes() - issue1.getTotalVotes());
      retroForCloud.setIssues(issueDTOS);

      // Players come from the session's base users. Their keys are resolved through the same
      // cache, and an empty array gives an empty player list.
      BaseUser[] baseUsers = retroSessionData.getBaseUsers();

      if(baseUsers.length > 0) {
        retroUserKeys = Arrays.stream(baseUsers)
                .map(baseUser->CONFLUENCE_USER_KEY_PREFIX+ baseUser.getUserKey())
                .filter(userKeyWithPrefix->!retroUserKeyMappings.containsKey(userKeyWithPrefix))
                .collect(Collectors.toSet());
        if (!retroUserKeys.isEmpty())
          retroUserKeyMappings.putAll(gateway.getMappingById(transferId,"identity:user",retroUserKeys));
        List<PlayerDTO> playerDTOS = new ArrayList<>();
        Arrays.stream(baseUsers).forEach(baseUser ->
          playerDTOS.add(new PlayerDTO(retroUserKeyMappings.get(CONFLUENCE_USER_KEY_PREFIX + baseUser.getUserKey()))));

        retroForCloud.setPlayers(playerDTOS);
      }
      else
          retroForCloud.setPlayers(new ArrayList<>());

      retrosForCloud.add(retroForCloud);

    }


    return retrosForCloud;

  }


  /**
   * Loads every ThinkElementEntity for the page in one transaction and skips null entries. Each
   * entity is mapped, and its database ID is copied onto the resulting ThinkElement.
   */
  private List<ThinkElement> getThinkElementsList(int retroId){

    return activeObjects.executeInTransaction( () -> {
      List<ThinkElement> thinkElementList = new ArrayList<>();
      ThinkElementEntity[] thinkElementEntities = activeObjects.find(ThinkElementEntity.class, QueryHelper.ByPageId(retroId));
      for (ThinkElementEntity thinkElementEntity : thinkElementEntities) {
         if (thinkElementEntity != null) {
          ThinkElement thinkElement = ThinkElementMapper.map(thinkElementEntity);
          thinkElement.setId(thinkElementEntity.getID());
          thinkElementList.add(thinkElement);
        }
      }
      return thinkElementList;
    });

  }

  /**
   * Creates, saves and returns a new session row for a page that has none, so reading a retro can
   * write to the database. The completion date is set to now only when the page already has action
   * items, and is an empty string otherwise. The view is "wait", so such a retro is exported as
   * neither started nor finished. The page id is stored as two strings and as a number.
   */
  private SessionData createDefaultSessionData(long uuid) {
    return activeObjects.executeInTransaction(()->{
      ActionItemEntity[] actionItemEntities = activeObjects.find(ActionItemEntity.class, QueryHelper.ByPageId(uuid));
      SessionDataEntity sessionDataEntity = activeObjects.create(SessionDataEntity.class);
      String stringDate = "";
      if (actionItemEntities != null && actionItemEntities.length > 0) {
        stringDate = DateUtil.stringFormat(new Date());
      }
      sessionDataEntity.setPageIdUnlimited("" + uuid);
      sessionDataEntity.setPageId("" + uuid);
      sessionDataEntity.setNumericPageId(uuid);
      sessionDataEntity.setCompletionDate(stringDate);
      sessionDataEntity.setViewName(WAIT_LOCATION);
      sessionDataEntity.setDiscussGroupIndex(ValuesConstants.DEFAULT_DISCUSS_GROUP_INDEX);
      sessionDataEntity.save();
      return SessionDataMapper.map(sessionDataEntity);
    });
  }
}
