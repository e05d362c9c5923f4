package com.atlassian.confluence.security;

/** Host stand-in: Confluence API type Permission, with only the members the plug-in calls. */
public enum Permission {
    VIEW, EDIT, ADMINISTER
}
