package com.atlassian.confluence.spaces;

/** Host stand-in: Confluence API type SpaceManager, with only the members the plug-in calls. */
public interface SpaceManager {
    Space getSpace(String spaceKey);
}
