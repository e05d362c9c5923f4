/*
 * Declares package-private operations keyed by a page id string for a vote collection: fetch,
 * save, an existence check and delete.
 */
package com.evbevia.retrospective.repository;

import com.evbevia.retrospective.model.VoteCollection;

public class VoteRepository {
    VoteCollection getVoteCollectionByPageId(String pageId) {
        return null;
    }

    void save(String pageId, VoteCollection voteCollection) {

    }

    boolean exists(String pageId) {
        return false;
    }

    void delete(String pageId) {

    }
}
