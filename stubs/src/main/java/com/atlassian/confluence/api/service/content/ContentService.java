package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.id.ContentId;

/** Host stand-in: Confluence API type ContentService, with only the members the plug-in calls. */
public interface ContentService {
    ContentFinder find(Expansion... expansions);

    interface ContentFinder {
        ContentFinder withType(ContentType... types);

        SingleContentFetcher withId(ContentId id);
    }

    interface SingleContentFetcher {
        /** The content, or null when it is missing or the current user may not view it. */
        Content fetchOrNull();
    }
}
