/*
 * Declares package-private operations keyed by a page id string for reading and saving a set of
 * session data.
 */
package com.evbevia.retrospective.repository;

import com.evbevia.retrospective.model.SessionData;

import java.util.Set;

public class SessionDataRepository {
    Set<SessionData> getConnectedUsersByPageId(String pageId) {
        return null;
    }

    void save(String pageId, Set<SessionData> users) {

    }
}
