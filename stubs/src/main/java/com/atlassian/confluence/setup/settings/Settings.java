package com.atlassian.confluence.setup.settings;

/** Host stand-in: Confluence API type Settings, with only the members the plug-in calls. */
public class Settings {
    private final String baseUrl;

    public Settings(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
