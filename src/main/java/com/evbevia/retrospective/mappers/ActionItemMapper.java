/*
 * Converts action items between the ActiveObjects entity and the model, using UserMapper for the
 * assignee in both directions. Reading derives the item's column from its group's first idea;
 * writing creates a new entity row tied to a group element and a page.
 */
package com.evbevia.retrospective.mappers;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.evbevia.retrospective.model.ActionItem;
import com.evbevia.retrospective.model.entity.ActionItemEntity;
import com.evbevia.retrospective.model.entity.GroupElementEntity;

public class ActionItemMapper {
    public static ActionItem map(ActionItemEntity entity) {
        ActionItem actionItem = new ActionItem();
        actionItem.setDescription(entity.getDescription());
        // The assignee stays unset when the entity has none.
        if(entity.getAssigneeUser() != null)
        {
            actionItem.setAssigneeUser(UserMapper.map(entity.getAssigneeUser()));
        }
        actionItem.setComplete(entity.getComplete());
        actionItem.setId(entity.getID());
        // If there is no group, the group has no ideas, or anything else here throws, the message
        // is printed and the item is returned without a column id.
        try {
            GroupElementEntity groupElementEntity = entity.getGroupElement();
            String columnId = groupElementEntity.getIdeas()[0].getColumnId();
            actionItem.setColumnId(columnId);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return actionItem;
    }

    /**
     * Creates a new row on each call, so mapping the same item twice yields two entities.
     */
    public static ActionItemEntity map(ActionItem actionItem, ActiveObjects activeObjects,
                                       GroupElementEntity groupEntity, long pageId)
    {
        ActionItemEntity entity = activeObjects.create(ActionItemEntity.class);
        entity.setComplete(actionItem.getComplete());
        if(actionItem.getAssigneeUser() != null) {
            entity.setAssigneeUser(UserMapper.maptoUserEntity(activeObjects, actionItem.getAssigneeUser()));
        }
        entity.setDescription(actionItem.getDescription());
        entity.setGroupElement(groupEntity);
        // The page id is stored both as text and as a number.
        entity.setPageId(""+pageId);
        entity.setNumericPageId(pageId);

        return entity;
    }
}
