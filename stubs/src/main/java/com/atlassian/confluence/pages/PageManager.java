package com.atlassian.confluence.pages;

/** Host stand-in: Confluence API type PageManager, with only the members the plug-in calls. */
public interface PageManager {
    Page getPage(long id);
}
