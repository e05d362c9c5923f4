package com.atlassian.confluence.api.model;

/** Host stand-in: Confluence API type Expansion, with only the members the plug-in calls. */
public class Expansion {
    private final String propertyName;

    public Expansion(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
