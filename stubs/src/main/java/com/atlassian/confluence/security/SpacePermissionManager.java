package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.util.Collection;

/** Host stand-in: Confluence API type SpacePermissionManager, with only the members the plug-in calls. */
public interface SpacePermissionManager {
    Collection<User> getUsersWithPermissions(Space space);

    Collection<Group> getGroupsWithPermissions(Space space);
}
