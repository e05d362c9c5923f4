package com.atlassian.confluence.api.model.content;

/** Host stand-in: Confluence API type Space, with only the members the plug-in calls. */
public class Space {
    private final String key;

    public Space(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
