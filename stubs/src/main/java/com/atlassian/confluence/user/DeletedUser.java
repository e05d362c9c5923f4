package com.atlassian.confluence.user;

/** Host stand-in: Confluence API type DeletedUser, with only the members the plug-in calls. */
public class DeletedUser {
    /** A user that is left only as a key, with no name, has been deleted. */
    public static boolean isDeletedUser(ConfluenceUser user) {
        return user.getName() == null;
    }
}
