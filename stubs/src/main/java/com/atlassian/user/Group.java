package com.atlassian.user;

/** Host stand-in: Confluence group, with only the members the plug-in calls. */
public interface Group {
    String getName();
}
