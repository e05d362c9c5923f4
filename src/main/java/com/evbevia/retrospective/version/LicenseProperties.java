package com.evbevia.retrospective.version;

/**
 * Switches the licence check on. While it is on, the editor placeholder and the board page
 * follow the licence that the plugin licence manager reports.
 */
public class LicenseProperties {
    public static boolean enabled = true;
}
