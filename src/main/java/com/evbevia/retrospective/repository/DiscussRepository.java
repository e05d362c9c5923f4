/*
 * Declares package-private operations keyed by a page id string for fetching, saving and deleting
 * a discuss collection.
 */
package com.evbevia.retrospective.repository;

import com.evbevia.retrospective.model.DiscussCollection;

public class DiscussRepository {
    DiscussCollection getDiscussCollectionByPageId(String pageId) {
        return null;
    }

    void save(String pageId, DiscussCollection discussCollection) {

    }

    void delete(String pageId) {

    }
}
