package com.atlassian.confluence.user;

/** Host stand-in: Confluence API type AuthenticatedUserThreadLocal, with only the members the plug-in calls. */
public class AuthenticatedUserThreadLocal {
    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    /** The signed-in user of this request, null when anonymous. */
    public static ConfluenceUser get() {
        return USER.get();
    }

    public static void set(ConfluenceUser user) {
        USER.set(user);
    }
}
