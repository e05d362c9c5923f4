/*
 * Checks that a child record named in a request belongs to the parent named with it, loading each
 * record by primary key through Active Objects. Each method throws FourHundredException, using
 * NOT_FOUND for a missing record and BAD_REQUEST for one attached elsewhere; action items also get
 * CONFLICT when they have no group at all. Groups and ideas are tied to a retro through their
 * numeric page id, and action items to a group through their group reference.
 */
package com.evbevia.retrospective.securityControl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.model.entity.ActionItemEntity;
import com.evbevia.retrospective.model.entity.GroupElementEntity;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;

import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceHierarchyValidator {
    private final ActiveObjects activeObjects;

    @Autowired
    public ResourceHierarchyValidator(ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    public void validateGroupBelongsRetro(final int groupId, final long retroId) throws FourHundredException {
        GroupElementEntity groupElementEntity = this.activeObjects.get(GroupElementEntity.class, groupId);

        if (groupElementEntity == null) {
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }

        // The retroId argument is compared with the group's numeric page id, so callers must pass
        // that page-based number. For example, a group with numeric page id 7 and retroId 8 gives
        // BAD_REQUEST.
        if (groupElementEntity.getNumericPageId() != retroId) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }
    }

    public void validateIdeaBelongsRetros(final int ideaId, final long retroId) throws FourHundredException {
        ThinkElementEntity thinkElementEntity = this.activeObjects.get(ThinkElementEntity.class, ideaId);

        if (thinkElementEntity == null) {
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }

        // Ideas follow the same page-id rule as groups.
        if (thinkElementEntity.getNumericPageId() != retroId) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }
    }

    public void validateActionItemBelongsGroup(final int actionItemId, final int groupId) throws FourHundredException {
        ActionItemEntity actionItemEntity = this.activeObjects.get(ActionItemEntity.class, actionItemId);

        if (actionItemEntity == null) {
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }


        // An action item attached to no group is treated as a state conflict rather than a
        // mismatch, hence CONFLICT instead of BAD_REQUEST.
        if (actionItemEntity.getGroupElement() == null) {
            throw new FourHundredException(Response.Status.CONFLICT);
        }

        // Compares the primary key of the linked group with groupId.
        if (actionItemEntity.getGroupElement().getID() != groupId) {
            throw new FourHundredException(Response.Status.BAD_REQUEST);
        }
    }
}
