/*
 * Converts grouped ideas, a named set of idea ids within a column, between entity and model, and
 * turns them into new GroupElement objects. The entity holds the idea ids as one comma-joined
 * string, which map(entity) splits into an array and map(model, activeObjects) joins back.
 * map(groupedIdea, thinkElements) resolves those ids against the given ideas to build a grouped
 * element with no votes.
 */
package com.evbevia.retrospective.mappers;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.GroupedIdea;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.entity.GroupedIdeaEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GroupedIdeaMapper {
    /**
     * Each id is matched against the ideas' ids. Empty entries are skipped, ids with no matching
     * idea are dropped, and a non-numeric id throws NumberFormatException. With ids 3, empty, 7
     * and ideas 3 and 5, the group holds idea 3 only.
     */
    public static GroupElement map(GroupedIdea groupedIdea, ThinkElement[] thinkElements) {
        String[] ids = groupedIdea.getThinkElementIds();
        List<ThinkElement> ideasInGroup = new ArrayList<>();
        int ideaId;
        scanIds:
        for (String id : ids) {
            if (id.isEmpty()) {
                continue;
            }
            ideaId = Integer.parseInt(id);
            for (ThinkElement thinkElement : thinkElements) {
                if (ideaId == thinkElement.getId()) {
                    ideasInGroup.add(thinkElement);
                    // Moves on to the next id after the first match, so each id adds at most one
                    // idea.
                    continue scanIds;
                }
            }
        }
        final GroupElement groupElement = new GroupElement();

        groupElement.setGrouped(true);
        groupElement.setIdeas(ideasInGroup);
        groupElement.setActionItems(new ArrayList<>());
        // The placeholder name "Untitled group" is stored as an empty description; any other name
        // is kept as is.
        if (groupedIdea.getName().equals("Untitled group")){
            groupElement.setDescription("");
        } else {
            groupElement.setDescription(groupedIdea.getName());
        }
        // A new group starts with no action items, no user keys and zero votes.
        groupElement.setUserKeys(new HashSet<>());
        groupElement.setVotes(0);
        groupElement.setVotesPerUser(new HashMap<>());

        return groupElement;
    }

    public static GroupedIdea map(GroupedIdeaEntity groupedIdeaEntity) {
        final GroupedIdea groupedIdea = new GroupedIdea();
        groupedIdea.setName(groupedIdeaEntity.getName());
        groupedIdea.setColumnId(groupedIdeaEntity.getColumnId());
        String thinkElementIds = groupedIdeaEntity.getThinkElementIds();
        // A null id string is treated as empty; splitting it yields one empty entry, which the
        // group builder skips.
        if (thinkElementIds == null) {
            thinkElementIds = "";
        }
        String[] thinkElementIdsArray = thinkElementIds.split(",");
        groupedIdea.setThinkElementIds(thinkElementIdsArray);
        groupedIdea.setUuid(groupedIdeaEntity.getUuid());
        groupedIdea.setNumericUUID(groupedIdeaEntity.getNumericUUID());
        groupedIdea.setGroupId(groupedIdeaEntity.getGroupId());

        return groupedIdea;
    }

    public static GroupedIdeaEntity map(GroupedIdea groupedIdea, ActiveObjects activeObjects) {
        final GroupedIdeaEntity groupedIdeaEntity = activeObjects.create(GroupedIdeaEntity.class);
        groupedIdeaEntity.setColumnId(groupedIdea.getColumnId());
        groupedIdeaEntity.setName(groupedIdea.getName());
        // Joins ids with commas and then drops the trailing one: ids 4 and 9 build "4,9," and
        // store "4,9", while no ids store an empty string.
        StringBuilder commaSeparated = new StringBuilder("");
        for (String id : groupedIdea.getThinkElementIds()) {
            commaSeparated.append(id).append(",");
        }
        final String finalCommaSeparated;
        if (commaSeparated.length() == 0) {
            finalCommaSeparated = commaSeparated.toString();
        } else {
            finalCommaSeparated = commaSeparated.deleteCharAt(commaSeparated.length() - 1).toString();
        }
        groupedIdeaEntity.setThinkElementIds(finalCommaSeparated);
        groupedIdeaEntity.setUuid(groupedIdea.getUuid());
        groupedIdeaEntity.setNumericUUID(groupedIdea.getNumericUUID());
        groupedIdeaEntity.setGroupId(groupedIdea.getGroupId());
        groupedIdeaEntity.save();

        return groupedIdeaEntity;
    }
}
