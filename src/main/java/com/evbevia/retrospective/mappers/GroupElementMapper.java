/*
 * Converts group elements (a description with grouped ideas, action items, votes and user keys)
 * between the ActiveObjects entity and the model. Reading hands ideas, action items and votes to
 * their own mappers and turns the JSON user-key string into a set. Writing creates and saves a new
 * entity holding the scalar fields plus JSON-encoded user keys and per-user votes. One shared Gson
 * instance serves both JSON directions.
 */
package com.evbevia.retrospective.mappers;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbevia.retrospective.model.ActionItem;
import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.VoteElement;
import com.evbevia.retrospective.model.entity.GroupElementEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class GroupElementMapper {

    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = Logger.getLogger(GroupElementMapper.class.getName());


    public static GroupElement map(GroupElementEntity groupElementEntity) {
        List<ThinkElement> mappedIdeas = new ArrayList<>();
        // Null or empty child arrays become empty lists, so the model never holds null for ideas,
        // action items or the vote list.
        if (groupElementEntity.getIdeas() != null && groupElementEntity.getIdeas().length > 0) {
            mappedIdeas = Arrays.stream(groupElementEntity.getIdeas())
                                .map(ThinkElementMapper::map)
                                .collect(Collectors.toList());
        }

        final String description = groupElementEntity.getDescription();
        final GroupElement groupElement = new GroupElement(description, mappedIdeas);

        List<ActionItem> mappedActionItems = new ArrayList<>();
        if (groupElementEntity.getActionItems() != null && groupElementEntity.getActionItems().length > 0) {
            mappedActionItems = Arrays.stream(groupElementEntity.getActionItems())
                                      .map(ActionItemMapper::map)
                                      .collect(Collectors.toList());

        }

        Set<String> userKeys = new HashSet<>();
        // A null user-key string makes Gson return null, and a malformed one throws; both leave
        // the empty set, the latter after two warnings.
        try {
            Set<String> parsedUserKeys = GSON.fromJson(groupElementEntity.getUserKeys(),
                                                             new TypeToken<HashSet<String>>() {
                                                             }
                                                                     .getType());
            if (parsedUserKeys != null) {
                userKeys = parsedUserKeys;
            }
        } catch (Exception e) {
            LOGGER.warning("Could not parse " + groupElementEntity.getUserKeys() + " to Set");
            LOGGER.warning("Using default empty list");
        }

        // Per-user votes are not read from the entity; the model always gets a new empty map.
        HashMap<String, Integer> votesPerUser = new HashMap<>();

        List<VoteElement> voteList = new ArrayList<>();
        if (groupElementEntity.getVoteList() != null && groupElementEntity.getVoteList().length > 0) {
            voteList = Arrays.stream(groupElementEntity.getVoteList())
                             .map(VoteElementMapper::map)
                             .collect(Collectors.toList());
        }

        groupElement.setActionItems(mappedActionItems);
        groupElement.setGrouped(groupElementEntity.getGrouped());
        groupElement.setVotes(groupElementEntity.getVotes());
        groupElement.setUserKeys(userKeys);
        groupElement.setVotesPerUser(votesPerUser);
        groupElement.setVoteList(voteList);

        return groupElement;
    }

    /**
     * Creates and saves a new row for the given retro id, stored as a number and as text. Ideas,
     * action items and the vote list are not written by this method.
     */
    public static GroupElementEntity map(
            long uuid,
            GroupElement groupElement,
            ActiveObjects activeObjects
                                        ) {
        final GroupElementEntity entity = activeObjects.create(GroupElementEntity.class);
        entity.setNumericPageId(uuid);
        entity.setPageId("" + uuid);
        entity.setDescription(groupElement.getDescription());
        entity.setGrouped(groupElement.isGrouped());
        // Keys and per-user votes are stored as JSON strings, the same form map(entity) reads the
        // keys back from.
        entity.setUserKeys(GSON.toJson(groupElement.getUserKeys()));
        entity.setVotes(groupElement.getVotes());
        entity.setVotesPerUser(GSON.toJson(groupElement.getVotesPerUser()));
        entity.save();

        return entity;
    }
}
