package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.content.id.ContentId;

/** Host stand-in: Confluence API type Content, with only the members the plug-in calls. */
public class Content {
    private final ContentId id;
    private final Space space;

    public Content(ContentId id, Space space) {
        this.id = id;
        this.space = space;
    }

    public ContentId getId() {
        return id;
    }

    public Space getSpace() {
        return space;
    }
}
