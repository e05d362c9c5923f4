/*
 * Declares package-private operations keyed by a page id string for fetching, saving and deleting
 * a vote collection under think-named accessors.
 */
package com.evbevia.retrospective.repository;

import com.evbevia.retrospective.model.VoteCollection;

public class ThinkRepository {
    VoteCollection getThinkCollectionByPageId(String pageId) {
        return null;
    }

    void save(String pageId, VoteCollection groupCollection) {

    }

    void delete(String pageId) {

    }
}
