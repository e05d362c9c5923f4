package com.atlassian.confluence.setup.settings;

/** Host stand-in: Confluence API type SettingsManager, with only the members the plug-in calls. */
public interface SettingsManager {
    Settings getGlobalSettings();
}
