package com.atlassian.confluence.security;

import com.atlassian.user.User;

/** Host stand-in: Confluence API type PermissionManager, with only the members the plug-in calls. */
public interface PermissionManager {
    Object TARGET_APPLICATION = "application";

    boolean hasPermission(User user, Permission permission, Object target);
}
