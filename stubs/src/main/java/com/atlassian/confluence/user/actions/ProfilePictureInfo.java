package com.atlassian.confluence.user.actions;

/** Host stand-in: Confluence API type ProfilePictureInfo, with only the members the plug-in calls. */
public class ProfilePictureInfo {
    private final String downloadPath;

    public ProfilePictureInfo(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
