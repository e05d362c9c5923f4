/*
 * Keeps the per-page retrospective session state in Active Objects: one session row (current view,
 * completion date, discussion index) and one row per user (connection, readiness, participation,
 * moderator flag, last seen). Reads go through getSessionDataByUUID, which creates a default
 * session row when none exists and then attaches the participant list from getSessionParticipants;
 * that participant lookup can also rewrite stored moderator flags. setView changes the view: it
 * locks ideas, hands ideas to the group and vote services, and clears every user's ready flag.
 * persistSessionData then replaces the session row by deleting it and creating a new one. Missing
 * user rows are built from the thread's authenticated Confluence user, so rows are only created
 * during a logged-in request.
 */
package com.evbevia.retrospective.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.evbevia.retrospective.constants.ValuesConstants;
import com.evbevia.retrospective.dto.BaseUserWithModerator;
import com.evbevia.retrospective.mappers.SessionDataMapper;
import com.evbevia.retrospective.mappers.UserMapper;
import com.evbevia.retrospective.model.BaseUser;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.SessionData;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.User;
import com.evbevia.retrospective.model.entity.ActionItemEntity;
import com.evbevia.retrospective.model.entity.SessionDataEntity;
import com.evbevia.retrospective.model.entity.SessionUserEntity;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;
import com.evbevia.retrospective.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.java.ao.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SessionDataService {
    private static final Logger LOGGER = Logger.getLogger(SessionDataService.class.getName());

    private final ActiveObjects activeObjects;
    private final RetrospectiveUserService _retrospectiveUserService;
    private final VoteService voteService;
    private final SettingsService _settingsService;
    private final GroupService groupService;

    /**
     * These view names make participant listing include every user of the page regardless of
     * last-seen; "result" also sets the completion date and locks ideas in setView.
     */
    private static final String RESULT_VIEW = "result";
    private static final String ARCHIVED_VIEW = "archived";

    @Autowired
    public SessionDataService(@ComponentImport final ActiveObjects activeObjects,
                              final VoteService voteService,
                              final SettingsService settingsService,
                              final RetrospectiveUserService retrospectiveUserService,
                              final GroupService groupService) {
        this.activeObjects = activeObjects;
        this.voteService = voteService;
        _settingsService = settingsService;
        _retrospectiveUserService = retrospectiveUserService;
        this.groupService = groupService;
    }

    /**
     * Read from module metadata on every call and passed into the user-key queries.
     */
    private DatabaseType DATABASE_TYPE() {
        return activeObjects.moduleMetaData().getDatabaseType();
    }

    /**
     * Builds the participant list and picks the moderator, writing the moderator flag back to each
     * row whose stored value differs from the choice.
     */
    public BaseUserWithModerator getSessionParticipants(long uuid, String view) {
        // Outside the result and archived views, only the rows that ByPageIdAndLastSeen selects
        // are listed.
        Query query = QueryHelper.ByPageIdAndLastSeen(uuid);

        if (ARCHIVED_VIEW.equals(view) || RESULT_VIEW.equals(view)) {
            query = QueryHelper.ByPageId(uuid);
        }

        SessionUserEntity[] sessionUserEntities = activeObjects
                .find(SessionUserEntity.class, query);

        RetrosSettings retrosSettings = _settingsService.getRetrosSettingsById(uuid);
        List<BaseUser> baseUsers = new ArrayList<BaseUser>();

        // Index of the first row already flagged as moderator, or -1; a stored moderator always
        // takes precedence over the settings.
        int futureModerator = -1;
        BaseUser moderator = null;

        // The loop stops at the first flagged row, so if two rows are flagged only the first keeps
        // the role and the other is cleared by the write-back below.
        for (int i = 0; i < sessionUserEntities.length; i++) {
            if (sessionUserEntities[i].getIsModerator()) {
                futureModerator = i;
                break;
            }
        }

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
            baseUser.setModerator(false);
            baseUser.setReady(sessionUserEntity.getIsReady());
            baseUser.setParticipant(sessionUserEntity.getIsParticipant());

            // With no stored moderator, dynamic mode picks the first connected user in query
            // order, and preset mode picks the user whose key matches the preset key. Example: in
            // dynamic mode with A disconnected and B and C connected, B becomes moderator and B's
            // row is saved with the flag set.
            if (futureModerator == -1) {
                if (RetrosSettings.DYNAMIC_MODERATOR.equals(retrosSettings.getPresetModeratorUserKey())) {
                    if (baseUser.isConnected() && moderator == null) {
                        moderator = baseUser;
                        baseUser.setModerator(true);
                    }
                } else {
                    if (baseUser.getUserKey().equals(retrosSettings.getPresetModeratorUserKey())) {
                        moderator = baseUser;
                        baseUser.setModerator(true);
                    }
                }
            } else {
                if (i == futureModerator) {
                    moderator = baseUser;
                    baseUser.setModerator(true);
                }
            }

            // Saving only on change keeps reads that agree with the stored flags from writing to
            // the database.
            if (sessionUserEntity.getIsModerator() != baseUser.isModerator()) {
                sessionUserEntity.setIsModerator(baseUser.isModerator());
                sessionUserEntity.save();
            }
            baseUsers.add(baseUser);
        }

        // The moderator is null when nobody qualifies, for example in dynamic mode when no listed
        // user is connected.
        return new BaseUserWithModerator(
                baseUsers.toArray(new BaseUser[baseUsers.size()]),
                moderator,
                retrosSettings.getPresetModeratorUserKey()
        );
    }

    //Session Data
    public SessionData getSessionDataByUUID(long uuid) {
        SessionData sessionData;

        // When several rows exist for the page, only the first one found is used.
        SessionDataEntity[] sessionDataEntities = activeObjects
                .executeInTransaction(() -> activeObjects.find(SessionDataEntity.class, QueryHelper.ByPageId(uuid)));

        if (sessionDataEntities.length > 0) {
            sessionData = SessionDataMapper.map(sessionDataEntities[0]);
        } else {
            sessionData = createDefaultSessionData(uuid);
        }

        // The view decides whether all users or only recently seen ones are attached.
        BaseUserWithModerator participantsWithModerator = getSessionParticipants(uuid, sessionData.getViewName());

        sessionData.setParticipants(participantsWithModerator.getParticipants());
        sessionData.setModerator(participantsWithModerator.getModerator());
        sessionData.setPresetModeratorUserKey(participantsWithModerator.getPresetModeratorUserKey());

        return sessionData;
    }

    /**
     * Runs the action-item lookup and the row creation in one transaction. The completion date is
     * set to now only when the page already has action items; otherwise it is stored as an empty
     * string.
     */
    private SessionData createDefaultSessionData(long uuid) {
        return activeObjects.executeInTransaction(() -> {
                    ActionItemEntity[] actionItemEntities = activeObjects.find(ActionItemEntity.class, QueryHelper.ByPageId(uuid));

                    SessionDataEntity sessionDataEntity = activeObjects.create(SessionDataEntity.class);
                    String stringDate = "";

                    if (actionItemEntities != null && actionItemEntities.length > 0) {
                        stringDate = DateUtil.stringFormat(new Date());
                    }

                    // The page id is stored as an unlimited string, a plain string and a number,
                    // and the same three are written again in persistSessionData.
                    sessionDataEntity.setPageIdUnlimited("" + uuid);
                    sessionDataEntity.setPageId("" + uuid);
                    sessionDataEntity.setNumericPageId(uuid);
                    sessionDataEntity.setCompletionDate(stringDate);
                    sessionDataEntity.setViewName(ValuesConstants.DEFAULT_VIEW_NAME);
                    sessionDataEntity.setDiscussGroupIndex(ValuesConstants.DEFAULT_DISCUSS_GROUP_INDEX);
                    sessionDataEntity.save();

                    return SessionDataMapper.map(sessionDataEntity);
                });
    }

    public SessionData setView(long uuid, String viewName, List<ThinkElement> ideas) {
        // This read can create the session row and rewrite moderator flags before the view
        // changes.
        SessionData sessionData = getSessionDataByUUID(uuid);
        String preViewName = sessionData.getViewName();

        sessionData.setViewName(viewName);

        // The date is set only when none is stored yet, so returning to the result view keeps the
        // first completion date.
        if (viewName.equals(RESULT_VIEW) && (sessionData.getCompletionDate() == null || sessionData.getCompletionDate().isEmpty())) {
            String formattedDate = DateUtil.stringFormat(new Date());
            sessionData.setCompletionDate(formattedDate);
        }

        // Entering the result view makes every idea of the page non-editable.
        if (viewName.equals(RESULT_VIEW)) {
            ThinkElementEntity[] thinkElements = activeObjects
                    .find(ThinkElementEntity.class, QueryHelper.ByPageId(uuid));

            if (thinkElements != null && thinkElements.length > 0) {
                for (ThinkElementEntity idea : thinkElements) {
                    idea.setEditable(false);
                    idea.save();
                }
            }
        }

        // Non-grouped ideas are processed when leaving think for anything but group, or leaving
        // group for anything but think. Example: think to vote processes them, think to group does
        // not, and group to think does not.
        if (preViewName.equals("think") && !viewName.equals("group")) {
            groupService.processNonGroupedIdeas(uuid, ideas);
        } else if (preViewName.equals("group") && !viewName.equals("think")) {
            groupService.processNonGroupedIdeas(uuid, ideas);
        }

        if (viewName.equals("vote")) {
            voteService.initializeForSession(uuid);
        }

        // Vote results are finalized on entering either discuss or group.
        if (viewName.equals("discuss") || viewName.equals("group"))
            voteService.finalizeForSession(uuid);

        // Every user's ready flag is cleared, so readiness has to be signalled again in each view.
        SessionUserEntity[] users = activeObjects.find(SessionUserEntity.class, QueryHelper.ByPageId(uuid));
        if (users != null) {
            for (SessionUserEntity user : users) {
                user.setIsReady(false);
                user.save();
            }
        }

        return persistSessionData(uuid, sessionData);
    }

    /**
     * Deletes every session row of the page and creates a fresh one, which also collapses
     * duplicates. Only the view, completion date and discussion index are stored; participants and
     * moderator are not. The result is mapped from the new entity, not taken from the argument.
     */
    public SessionData persistSessionData(long uuid, SessionData sessionData) {
        SessionDataEntity[] sessionDataEntityList = activeObjects.find(SessionDataEntity.class,
                QueryHelper.ByPageId(uuid));

        for (SessionDataEntity entity : sessionDataEntityList) {
            activeObjects.delete(entity);
        }

        SessionDataEntity sessionDataEntity = activeObjects.create(SessionDataEntity.class);

        sessionDataEntity.setPageIdUnlimited("" + uuid);
        sessionDataEntity.setPageId("" + uuid);
        sessionDataEntity.setNumericPageId(uuid);
        sessionDataEntity.setCompletionDate(sessionData.getCompletionDate());
        sessionDataEntity.setViewName(sessionData.getViewName());
        sessionDataEntity.setDiscussGroupIndex(sessionData.getDiscussGroupIndex());
        sessionDataEntity.save();

        return SessionDataMapper.map(sessionDataEntity);
    }

    /**
     * Only the first matching row is marked, and nothing is created when the user has no row.
     */
    public void setUserAsParticipant(long pageId, String userKey) {
        SessionUserEntity userEntity =
                Arrays.stream(
                        activeObjects.find(
                                SessionUserEntity.class,
                                QueryHelper.ByPageIdAndUserKey(pageId, userKey, DATABASE_TYPE())
                        )
                ).findFirst().orElse(null);

        if (userEntity != null) {
            userEntity.setIsParticipant(true);
            userEntity.save();
        }
    }

    /**
     * The index can reach limit itself: with limit 3, index 2 becomes 3, and index 3 stays 3.
     * Nothing is written when no step is taken.
     */
    public void nextTopic(long uuid, int limit) {
        SessionData sessionData = getSessionDataByUUID(uuid);
        if ((sessionData.getDiscussGroupIndex() + 1) <= limit) {
            sessionData.setDiscussGroupIndex(sessionData.getDiscussGroupIndex() + 1);
            persistSessionData(uuid, sessionData);
        }
    }

    /**
     * The index never goes below zero; at zero the call writes nothing.
     */
    public void previousTopic(long uuid) {
        SessionData sessionData = getSessionDataByUUID(uuid);
        if (sessionData.getDiscussGroupIndex() > 0) {
            sessionData.setDiscussGroupIndex(sessionData.getDiscussGroupIndex() - 1);
            persistSessionData(uuid, sessionData);
        }
    }

    /**
     * Only the view is reset; the completion date and discussion index are kept, and idea
     * editability is not touched.
     */
    public void reopen(long uuid) {
        SessionData sessionData = getSessionDataByUUID(uuid);
        sessionData.setViewName("think");
        persistSessionData(uuid, sessionData);
    }


    /**
     * Each row gets the flag only if its key equals userKey, so at most the matching rows end up
     * as moderator. The preset key in settings is updated even when no row matched.
     */
    public void setModerator(String userKey, long uuid) {
        SessionUserEntity[] existentUsers = activeObjects.find(SessionUserEntity.class, QueryHelper.ByPageId(uuid));

        if (existentUsers != null) {
            for (SessionUserEntity sessionUserEntity : existentUsers) {
                sessionUserEntity.setIsModerator(sessionUserEntity.getUserKey().equals(userKey));
                sessionUserEntity.save();
            }
            _settingsService.updatePresetModeratorForRetrosSettingsById(uuid, userKey);
        }
    }

    public void setUserAsDisconnected(String userKey, long uuid) {
        changeUserConnectionStatus(userKey, uuid, false);
    }

    public void setUserAsConnected(String userKey, long uuid) {
        changeUserConnectionStatus(userKey, uuid, true);
    }

    /**
     * A missing row is built from the thread's authenticated user, not from the userKey argument,
     * and none is made without one. New rows start as non-participants.
     */
    private void changeUserConnectionStatus(String userKey, long uuid, boolean connected) {
        SessionUserEntity[] existentUsers =
                activeObjects
                        .find(SessionUserEntity.class,
                                QueryHelper.ByPageIdAndUserKey(uuid, userKey, DATABASE_TYPE()));

        if (existentUsers == null || existentUsers.length == 0) {
            User newUser = _retrospectiveUserService.makeRetrospectiveUser(this.getConfluenceUser());
            if (newUser == null) {
                return;
            }
            newUser.setPageId("" + uuid);
            newUser.setNumericPageId(uuid);

            SessionUserEntity userEntity = UserMapper.mapToSessionUserEntity(activeObjects, newUser);
            userEntity.setIsParticipant(false);
            userEntity.setIsConnected(connected);
            userEntity.save();
        } else {
            for (SessionUserEntity sessionUserEntity : existentUsers) {
                sessionUserEntity.setIsConnected(connected);
                sessionUserEntity.save();
            }
        }
    }

    /**
     * Stores the last-seen time in epoch milliseconds on every matching row. A missing row is
     * created for the authenticated user, if there is one.
     */
    public void hearthbeat(String userKey, long uuid) {
        // One timestamp is used for every row touched, so duplicates for the same user share the
        // same last-seen value.
        Date now = new Date();

        SessionUserEntity[] existentUsers =
                activeObjects.find(
                        SessionUserEntity.class,
                        QueryHelper.ByPageIdAndUserKey(uuid, userKey, DATABASE_TYPE())
                );

        // The new row is built from the authenticated user, not from userKey, and no row is made
        // when there is none.
        if (existentUsers == null || existentUsers.length == 0) {
            User newUser = _retrospectiveUserService.makeRetrospectiveUser(this.getConfluenceUser());
            if (newUser == null) {
                return;
            }
            newUser.setPageId("" + uuid);
            newUser.setNumericPageId(uuid);
            SessionUserEntity userEntity = UserMapper.mapToSessionUserEntity(activeObjects, newUser);
            userEntity.setLastSeen(now.getTime());
            userEntity.save();
        } else {
            for (SessionUserEntity sessionUserEntity : existentUsers) {
                sessionUserEntity.setLastSeen(now.getTime());
                sessionUserEntity.save();
            }
        }
    }

    /**
     * Flips only the first matching row; there is no effect when the user has no row.
     */
    public void toggleIsReadyByUserKeyAndPageId(String userKey, long pageId) {
        SessionUserEntity[] users = activeObjects.find(SessionUserEntity.class, QueryHelper.ByPageIdAndUserKey(pageId, userKey, DATABASE_TYPE()));

        if (users != null && users.length != 0) {
            SessionUserEntity user = users[0];
            user.setIsReady(!user.getIsReady());
            user.save();
        }
    }

    /**
     * No lookup happens here: the user is always built from the authenticated thread user, with
     * this value as its page id. The result is null when no user is bound.
     */
    public User getUserByPageIdOrCreate(final long retrospectiveIdentifier) {
        return createUser(retrospectiveIdentifier);
    }

    /**
     * The returned object is the freshly built user even when a row for it already exists.
     */
    private User createUser(long pageId) {
        User newUser = _retrospectiveUserService.makeRetrospectiveUser(this.getConfluenceUser());

        if (newUser == null) {
            return null;
        }
        newUser.setNumericPageId(pageId);
        newUser.setPageId("" + pageId);
        saveUserIntoDB(newUser);
        return newUser;
    }

    /**
     * Inserts only when no row exists for this page and key; an existing row keeps its connection
     * and participation flags. New rows start connected, as non-participants, with the ready flag
     * copied from the user.
     */
    private void saveUserIntoDB(User newUser) {
        SessionUserEntity[] existentUsers =
                activeObjects.find(
                        SessionUserEntity.class,
                        QueryHelper.ByPageIdAndUserKey(
                                newUser.getNumericPageId(),
                                newUser.getUserKey(),
                                DATABASE_TYPE()
                        )
                );

        if (existentUsers == null || existentUsers.length == 0) {
            SessionUserEntity userEntity = UserMapper.mapToSessionUserEntity(activeObjects, newUser);
            userEntity.setIsParticipant(false);
            userEntity.setIsConnected(true);
            userEntity.setIsReady(newUser.getIsReady());
            userEntity.save();
        }
    }

    /**
     * Returns null when no user is bound to the thread; a NullPointerException from the lookup is
     * logged and also gives null.
     */
    public ConfluenceUserImpl getConfluenceUser() {
        ConfluenceUserImpl user = null;
        try {
            user = (ConfluenceUserImpl) AuthenticatedUserThreadLocal.get();
        } catch (NullPointerException npe) {
            LOGGER.warn("Couldn't get user from authenticated thread");
        }
        return user;
    }

    /**
     * Maps every session row of every page without attaching participants.
     */
    public List<SessionData> getSessionDatas() {
        SessionDataEntity[] sessionDataEntities = activeObjects.find(SessionDataEntity.class);
        List<SessionData> sessionDatas = new ArrayList<SessionData>();
        for (SessionDataEntity entity : sessionDataEntities) {
            SessionData sessionData = SessionDataMapper.map(entity);

            // Duplicates are dropped according to SessionData.equals, and this linear contains
            // check makes the loop quadratic in the number of rows.
            if (!sessionDatas.contains(sessionData))
                sessionDatas.add(sessionData);
        }

        return sessionDatas;
    }
}
