/*
 * Gathers everyone holding a permission in a space, either granted directly or inherited through a
 * permitted group, and turns each into a User DTO. The DTO carries the user's key, name, full name
 * and profile picture path. Direct users and group members are merged into one map keyed by user
 * key, so each person appears once. An unknown space key stops the work with a 404 before any user
 * is read.
 */
package com.evbevia.retrospective.service;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.user.Group;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.springframework.stereotype.Service;

@Service
public class ConfluenceUserService {

    private final SpaceManager spaceManager;
    private final SpacePermissionManager spacePermissionManager;
    private final UserAccessor userAccessor;

    public ConfluenceUserService(@ComponentImport SpaceManager spaceManager, @ComponentImport SpacePermissionManager spacePermissionManager,
                                 @ComponentImport UserAccessor userAccessor) {
        this.spaceManager = spaceManager;
        this.spacePermissionManager = spacePermissionManager;
        this.userAccessor = userAccessor;
    }

    public List<User> getUsersBySpace(String spaceKey) throws FourHundredException {
        Space space = spaceManager.getSpace(spaceKey);
        // A missing space yields NOT_FOUND, unlike the resource's BAD_REQUEST for an empty key.
        if (space == null) {
            throw new FourHundredException(Response.Status.NOT_FOUND);
        }
        // Keyed by the user key string: a user granted directly and also through two groups is put
        // three times but kept once.
        Map<String, ConfluenceUser> cUsersMap = new HashMap<>();
        List<com.atlassian.user.User> users = (List) spacePermissionManager.getUsersWithPermissions(space);
        users.forEach(user -> {
            // Direct grants hold names only, so each is resolved to a ConfluenceUser; names that
            // resolve to nothing are dropped.
            ConfluenceUser cUser = userAccessor.getUserByName(user.getName());
            if (cUser != null) {
                cUsersMap.put(cUser.getKey().getStringValue(), cUser);
            }
        });
        List<Group> groups = (List) spacePermissionManager.getGroupsWithPermissions(space);
        for (Group group : groups) {
            Iterable<ConfluenceUser> confluenceUsersInGroup = userAccessor.getMembers(group);
            for (ConfluenceUser cUser : confluenceUsersInGroup) {
                cUsersMap.put(cUser.getKey().getStringValue(), cUser);
            }
        }
        List<User> userDtos = new ArrayList<>();
        // HashMap values have no defined order, so the returned list's order can differ between
        // calls.
        List<ConfluenceUser> cUsersList = new ArrayList<>(cUsersMap.values());
        for (ConfluenceUser cUser : cUsersList) {
            String profilePicture = userAccessor.getUserProfilePicture(cUser).getDownloadPath();
            User userDto = new User(cUser.getKey().getStringValue(), cUser.getName(), cUser.getFullName(), profilePicture);
            userDtos.add(userDto);
        }
        return userDtos;
    }

}
