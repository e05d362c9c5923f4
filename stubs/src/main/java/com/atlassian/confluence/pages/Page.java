/*
 * Page with a fixed id, space and title; setBodyAsString swaps in a new BodyContent object.
 */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

/** Host stand-in: Confluence API type Page, with only the members the plug-in calls. */
public class Page extends ContentEntityObject {
    private final Space space;
    private final String title;
    private BodyContent bodyContent;

    public Page(long id, Space space, String title, String body) {
        super(id);
        this.space = space;
        this.title = title;
        this.bodyContent = new BodyContent(body);
    }

    public Space getSpace() {
        return space;
    }

    public String getTitle() {
        return title;
    }

    public BodyContent getBodyContent() {
        return bodyContent;
    }

    public void setBodyAsString(String body) {
        this.bodyContent = new BodyContent(body);
    }
}
