/*
 * Declares package-private operations keyed by a page id string for a set of users: fetch, save,
 * existence check, delete, and a listing of every page id with its user set.
 */
package com.evbevia.retrospective.repository;

import com.evbevia.retrospective.model.User;

import java.util.Map;
import java.util.Set;

public class UserRepository {
    Set<User> getConnectedUsersByPageId(String pageId) {
        return null;
    }

    void save(String pageId, Set<User> users) {

    }

    boolean exists(String pageId) {
        return false;
    }

    void delete(String pageId) {

    }

    Set<Map.Entry<String, Set<User>>> getAllUsers() {
        return null;
    }
}
