package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/** Host stand-in: Confluence API type PageViewEvent, with only the members the plug-in calls. */
public class PageViewEvent {
    private final Page page;

    public PageViewEvent(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
