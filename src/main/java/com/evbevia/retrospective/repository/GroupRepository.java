/*
 * Declares package-private operations keyed by a page id string for a group collection: fetch,
 * save, an existence check and delete.
 */
package com.evbevia.retrospective.repository;

import com.evbevia.retrospective.model.GroupCollection;

public class GroupRepository {
    GroupCollection getGroupCollectionByPageId(String pageId) {
        return null;
    }

    void save(String pageId, GroupCollection groupCollection) {

    }

    boolean exists(String pageId) {
        return false;
    }

    void delete(String pageId) {

    }
}
