package com.atlassian.sal.api.user;

/** Host stand-in: SAL user key, with only the members the plug-in calls. */
public final class UserKey {
    private final String key;

    public UserKey(String key) {
        this.key = key;
    }

    public String getStringValue() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
