package com.atlassian.confluence.api.model.content.id;

/** Host stand-in: Confluence API type ContentId, with only the members the plug-in calls. */
public final class ContentId {
    private final long id;

    private ContentId(long id) {
        this.id = id;
    }

    public static ContentId of(long id) {
        return new ContentId(id);
    }

    public long asLong() {
        return id;
    }
}
