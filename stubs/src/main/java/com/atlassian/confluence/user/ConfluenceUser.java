package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

/** Host stand-in: Confluence API type ConfluenceUser, with only the members the plug-in calls. */
public interface ConfluenceUser extends User {
    UserKey getKey();

    String getFullName();
}
