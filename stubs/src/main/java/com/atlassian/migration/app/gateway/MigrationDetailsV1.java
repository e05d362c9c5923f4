package com.atlassian.migration.app.gateway;

/** Host stand-in: cloud migration details, with only the members the plug-in calls. */
public class MigrationDetailsV1 {
    private final String confluenceClientKey;

    public MigrationDetailsV1(String confluenceClientKey) {
        this.confluenceClientKey = confluenceClientKey;
    }

    public String getConfluenceClientKey() {
        return confluenceClientKey;
    }
}
