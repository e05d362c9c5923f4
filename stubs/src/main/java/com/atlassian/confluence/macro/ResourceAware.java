package com.atlassian.confluence.macro;

/** Host stand-in: Confluence API type ResourceAware, with only the members the plug-in calls. */
public interface ResourceAware {
    String getResourcePath();

    void setResourcePath(String resourcePath);
}
