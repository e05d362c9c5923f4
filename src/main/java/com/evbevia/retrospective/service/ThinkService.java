package com.evbevia.retrospective.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.evbevia.retrospective.mappers.ThinkElementMapper;
import com.evbevia.retrospective.mappers.UserMapper;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.SessionData;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.User;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;
import com.evbevia.retrospective.model.entity.UserEntity;
import com.evbevia.retrospective.util.enumerations.ViewName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.RandomStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handles think operations.
 */
@Service
public class ThinkService {

    private final ActiveObjects activeObjects;

    private final RetrospectiveUserService retrospectiveUserService;

    private final SessionDataService sessionDataService;

    private final SettingsService settingsService;

    @Autowired
    public ThinkService(@ComponentImport ActiveObjects activeObjects,
                        RetrospectiveUserService retrospectiveUserService,
                        SessionDataService sessionDataService,
                        SettingsService settingsService) {
        this.activeObjects = activeObjects;
        this.retrospectiveUserService = retrospectiveUserService;
        this.sessionDataService = sessionDataService;
        this.settingsService = settingsService;
    }

    private DatabaseType DATABASE_TYPE() {
        return activeObjects.moduleMetaData().getDatabaseType();
    }

    /**
     * inserts new rows on Think.
     *
     * @param uuid the pageId the idea belongs to.
     */

    public void insertIdea(long uuid, String textIdea, User user, String columnId) {
        // Ideas are always created editable, which updateThinkElement requires before it accepts a
        // change.
        ThinkElement thinkElement = new ThinkElement(textIdea, user, columnId);
        thinkElement.setEditable(true);
        ThinkElementEntity entity = ThinkElementMapper.map(thinkElement, activeObjects, null, uuid);
        entity.save();
    }

    /**
     * Delete idea.
     *
     * @param ideaId ID for the idea to be deleted
     * @param userKey user key.
     */
    public void deleteIdea(Integer ideaId, String userKey) {
        // Only the idea's owner can delete it. A non-owner or a null userKey deletes nothing, and
        // the caller is not told.
        ThinkElementEntity[] thinkElementEntities;

        thinkElementEntities = activeObjects.find(ThinkElementEntity.class, QueryHelper.ById(ideaId));
        if (thinkElementEntities != null) {
            if (thinkElementEntities.length > 0) {
                Arrays.stream(thinkElementEntities).forEach(thinkElementEntity -> {
                    UserEntity userEntity = thinkElementEntity.getUser();
                    User user = UserMapper.map(userEntity);
                    //check if the idea is owned by the user
                    if (user.getUserKey().equals(userKey)) {
                        activeObjects.delete(thinkElementEntity);
                    }
                });
            }
        }
    }

    /**
     * Delete ThinkElements
     *
     * @param pageId pageId.
     */
    public void deleteThinkElementByPageId(int pageId) {
        ThinkElementEntity[] thinkElementEntities;

        // Deletes every idea of the page with no ownership check. An unknown page id deletes
        // nothing.
        thinkElementEntities = activeObjects.find(ThinkElementEntity.class, QueryHelper.ByPageId(pageId));
        Arrays.stream(thinkElementEntities).forEach(activeObjects::delete);
    }

    /**
     * Gets all the Think elements within a retros session
     *
     * @param uuid the Pageid
     * @return List of ThinkElements
     */
    public List<ThinkElement> getThinkElementsList(long uuid) {
        // The settings fall back to defaults when none exist for this id, so the mapper always
        // gets a settings object.
        List<ThinkElement> thinkElementList = new ArrayList<>(0);
        ThinkElementEntity[] thinkElementEntities = getThinkElementsByPageId(uuid);
        SessionData sessionData = sessionDataService.getSessionDataByUUID(uuid);
        RetrosSettings retrosSettings = settingsService.getRetrosSettingsById(uuid);
        String currentUserKey = retrospectiveUserService.getCurrentUserKey();

        for (ThinkElementEntity thinkElementEntity : thinkElementEntities) {
            if (thinkElementEntity != null) {
                ThinkElement thinkElement = ThinkElementMapper
                        .map(thinkElementEntity, retrosSettings, currentUserKey);
                thinkElement.setId(thinkElementEntity.getID());

                // here we check if we really are at the Think view and not on Vote, Group or Result view.
                // if we are there we set the text of the idea to something random if the current user
                // is not the owner of the idea.
                if (sessionData.getViewName().equals(ViewName.THINK.getValue())) {
                    setHiddenIdeaForNoOwners(thinkElement, currentUserKey);
                }
                thinkElementList.add(thinkElement);
            }
        }

        return thinkElementList;
    }

    /**
     * Method to get The ThinkElementsEntity array from the DB.
     *
     * @param uuid unique identifier
     * @return ThinkElementEntity array.
     */
    public ThinkElementEntity[] getThinkElementsByPageId(long uuid) {
        return activeObjects.find(ThinkElementEntity.class, QueryHelper.ByPageId(uuid));
    }

    /**
     * Update think elements
     *
     * @param ideaId ideaId for the idea to be updated
     * @param idea idea.
     * @param userKey user key.
     */
    public void updateThinkElement(int ideaId, String idea, String userKey) {
        ThinkElementEntity[] ideas;
        User user;
        UserEntity userEntity;
        ideas = activeObjects.find(ThinkElementEntity.class, QueryHelper.ById(ideaId));

        // The first matching row is updated only when it is still editable and belongs to userKey.
        // Otherwise the call does nothing.
        if (ideas != null && ideas.length > 0) {
            ThinkElementEntity foundIdea = ideas[0];
            userEntity = foundIdea.getUser();
            user = UserMapper.map(userEntity);
            if (foundIdea.getEditable() && user.getUserKey().equals(userKey)) {
                foundIdea.setIdea(idea);
                foundIdea.save();
            }
        }
    }

    /**
     * Method that is called to hide an Idea if the current User is not the owner of the idea.
     *
     * @param thinkElement that represents a card on Confluence.
     * @param currentUserKey User Key.
     */
    private void setHiddenIdeaForNoOwners(ThinkElement thinkElement, String currentUserKey) {
        if (!thinkElement.getUser().getUserKey().equals(currentUserKey)) {
            // The replacement is always 10 random letters, whatever the real text, so neither the
            // content nor its length is exposed.
            thinkElement.setIdea(RandomStringUtils.randomAlphabetic(10));
        }
    }
}
