package com.atlassian.confluence.pages;

/** Host stand-in: Confluence API type BodyContent, with only the members the plug-in calls. */
public class BodyContent {
    private final String body;

    public BodyContent(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
