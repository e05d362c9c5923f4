package com.atlassian.confluence.api.model.permissions;

/** Host stand-in: Confluence API type OperationKey, with only the members the plug-in calls. */
public enum OperationKey {
    READ, UPDATE
}
