/*
 * Converts think elements between the model object and its ActiveObjects entity. Writing creates a
 * new entity row, turns the author into a saved user entity through UserMapper and links the given
 * group. Reading rebuilds the model; one read path swaps the author for a placeholder user when
 * anonymous players are allowed.
 */
package com.evbevia.retrospective.mappers;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.entity.GroupElementEntity;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;

public class ThinkElementMapper {

    public static ThinkElementEntity map(ThinkElement thinkElement,
                                         ActiveObjects activeObjects,
                                         GroupElementEntity groupEntity,
                                         long pageId) {

        // create inserts a new row on every call, so mapping the same element twice yields two
        // entities.
        ThinkElementEntity thinkEntity = activeObjects.create(ThinkElementEntity.class);
        thinkEntity.setIdea(thinkElement.getIdea());
        thinkEntity.setUser(UserMapper.maptoUserEntity(activeObjects, thinkElement.getUser()));
        thinkEntity.setColumnId(thinkElement.getColumnId());
        thinkEntity.setGroupElementEntity(groupEntity);
        // The page id is kept both as text and as a number: pageId 42 stores "42" and 42.
        thinkEntity.setPageId("" + pageId);
        thinkEntity.setNumericPageId(pageId);
        thinkEntity.setEditable(thinkElement.isEditable());

        return thinkEntity;
    }

    public static ThinkElement map(ThinkElementEntity entity) {
        ThinkElement thinkElement = new ThinkElement(
            entity.getIdea(),
            UserMapper.map(entity.getUser()),
            entity.getColumnId()
        );
        thinkElement.setEditable(entity.getEditable());
        thinkElement.setId(entity.getID());
        return thinkElement;
    }

    public static ThinkElement map(ThinkElementEntity entity, RetrosSettings retrosSettings, String currentUserKey) {
        ThinkElement thinkElement = new ThinkElement(
            entity.getIdea(),
            UserMapper.map(entity.getUser()),
            entity.getColumnId()
        );
        // Boolean.TRUE.equals treats a null setting as false. Authors still see their own elements
        // under their own user. For any other viewer the placeholder is built from the viewer's
        // key, so every hidden author shows as the same user to that viewer.
        if (Boolean.TRUE.equals(retrosSettings.isAnonymousPlayersAllowed()) && !entity.getUser().getUserKey().equals(currentUserKey)) {
            thinkElement.setUser(UserMapper.mapUserDummy(currentUserKey));
        }
        thinkElement.setEditable(entity.getEditable());
        thinkElement.setId(entity.getID());
        return thinkElement;
    }
}
