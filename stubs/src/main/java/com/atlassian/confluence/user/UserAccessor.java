package com.atlassian.confluence.user;

import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.Group;
import com.atlassian.user.User;

/** Host stand-in: Confluence API type UserAccessor, with only the members the plug-in calls. */
public interface UserAccessor {
    ConfluenceUser getUserByName(String name);

    ConfluenceUser getUserByKey(UserKey key);

    ConfluenceUser getExistingUserByKey(UserKey key);

    Iterable<ConfluenceUser> getMembers(Group group);

    ProfilePictureInfo getUserProfilePicture(User user);

    boolean isDeactivated(String username);
}
