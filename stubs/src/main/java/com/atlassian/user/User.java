package com.atlassian.user;

/** Host stand-in: Confluence user, with only the members the plug-in calls. */
public interface User {
    String getName();
}
