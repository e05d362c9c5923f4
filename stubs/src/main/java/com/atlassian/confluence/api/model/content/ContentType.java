package com.atlassian.confluence.api.model.content;

/** Host stand-in: Confluence API type ContentType, with only the members the plug-in calls. */
public enum ContentType {
    PAGE
}
