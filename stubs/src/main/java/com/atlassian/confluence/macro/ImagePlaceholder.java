package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;

/** Host stand-in: Confluence API type ImagePlaceholder, with only the members the plug-in calls. */
public interface ImagePlaceholder {
    String getUrl();

    ImageDimensions getDimensions();
}
