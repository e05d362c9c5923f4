package com.atlassian.confluence.content.render.image;

/** Host stand-in: Confluence API type ImageDimensions, with only the members the plug-in calls. */
public class ImageDimensions {
    private final int width;
    private final int height;

    public ImageDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
