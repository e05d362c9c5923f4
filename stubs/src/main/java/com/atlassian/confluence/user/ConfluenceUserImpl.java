package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

/** Host stand-in: Confluence API type ConfluenceUserImpl, with only the members the plug-in calls. */
public class ConfluenceUserImpl implements ConfluenceUser {
    private final UserKey key;
    private final String name;
    private final String fullName;

    public ConfluenceUserImpl(String key, String name, String fullName) {
        this.key = new UserKey(key);
        this.name = name;
        this.fullName = fullName;
    }

    @Override
    public UserKey getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    /**
     * Gives this object itself; Confluence returns a separate, stored backing user.
     */
    public User getBackingUser() {
        return this;
    }
}
