/*
 * Keeps the URL, dimensions and chrome flag given to it, and its getters return them unchanged.
 */
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;

/** Host stand-in: Confluence API type DefaultImagePlaceholder, with only the members the plug-in calls. */
public class DefaultImagePlaceholder implements ImagePlaceholder {
    private final String url;
    private final boolean applyPlaceholderChrome;
    private final ImageDimensions dimensions;

    public DefaultImagePlaceholder(String url, boolean applyPlaceholderChrome, ImageDimensions dimensions) {
        this.url = url;
        this.applyPlaceholderChrome = applyPlaceholderChrome;
        this.dimensions = dimensions;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public ImageDimensions getDimensions() {
        return dimensions;
    }

    public boolean applyPlaceholderChrome() {
        return applyPlaceholderChrome;
    }
}
