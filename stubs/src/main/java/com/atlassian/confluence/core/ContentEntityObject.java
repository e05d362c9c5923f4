package com.atlassian.confluence.core;

/** Host stand-in: Confluence API type ContentEntityObject, with only the members the plug-in calls. */
public abstract class ContentEntityObject {
    private final long id;

    protected ContentEntityObject(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }
}
