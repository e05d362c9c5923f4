package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Space;

/** Host stand-in: Confluence API type SpaceService, with only the members the plug-in calls. */
public interface SpaceService {
    SpaceFinder find(Expansion... expansions);

    interface SpaceFinder {
        SpaceFinder withKeys(String... keys);

        /** The space, or null when it is missing or the current user may not view it. */
        Space fetchOrNull();
    }
}
