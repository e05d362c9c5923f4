/*
 * Turns Confluence users into the plugin's User model. getCurrentUserKey and getConfluenceUser
 * read the user bound to the current thread, and getValidUserFromUserKey looks a user up by key
 * through UserAccessor. Both paths end in makeRetrospectiveUser, which copies the key, name, full
 * name and profile picture path. A failed user or key lookup returns null rather than throwing, so
 * callers must check for null.
 */
package com.evbevia.retrospective.service;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.user.UserKey;
import com.evbevia.retrospective.model.User;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RetrospectiveUserService {

    private static final Logger LOGGER = Logger.getLogger(SessionDataService.class.getName());

    private final UserAccessor _userAccessor;

    @Autowired
    public RetrospectiveUserService(@ComponentImport final UserAccessor userAccessor){
        _userAccessor = userAccessor;
    }

    public String getCurrentUserKey(){
        ConfluenceUserImpl confluenceUser = getConfluenceUser();
        // Returns null when there is no thread user or that user has no key.
        if(confluenceUser == null || confluenceUser.getKey() == null)
            return null;
        return confluenceUser.getKey().toString();
    }

    public ConfluenceUserImpl getConfluenceUser() {
        ConfluenceUserImpl user = null;
        try {
            // A null from the thread local passes the cast as null, so the caller receives null.
            user = (ConfluenceUserImpl) AuthenticatedUserThreadLocal.get();
        } catch(NullPointerException npe){
            LOGGER.warn("Couldn't get user from authenticated thread");
        }
        return user;
    }

    public User makeRetrospectiveUser(ConfluenceUserImpl confluenceUser){
        if(confluenceUser == null)
            return null;
        UserKey userKey;
        try {
            // Any exception while reading the key gives null instead of a partial user.
            userKey = confluenceUser.getKey();
        } catch (Exception e){
            return null;
        }
        if(userKey == null)
            return null;
        String key  = userKey.getStringValue();
        String name = confluenceUser.getName();
        String fullName = confluenceUser.getFullName();
        // Stays empty when the picture lookup throws NullPointerException, so the user is still
        // returned, just without a picture path.
        String profilePicture = "";
        try {
            profilePicture = _userAccessor.getUserProfilePicture(confluenceUser.getBackingUser()).getDownloadPath();
        } catch (NullPointerException npe){
            LOGGER.warn("Error getting user profile picture");
            LOGGER.warn(npe.getMessage());
        }
        return new User(key, name, fullName, profilePicture);
    }

    public User getValidUserFromUserKey(String userKey){
        // A null, empty or whitespace-only key such as "  " returns null before any lookup.
        if(userKey == null || userKey.trim().isEmpty())
            return null;
        ConfluenceUserImpl confluenceUser;
        try {
            // Any exception from building the key or from the lookup returns null.
            confluenceUser = (ConfluenceUserImpl) _userAccessor.getExistingUserByKey(new UserKey(userKey));
        }catch (Exception e){
            return null;
        }
        if(confluenceUser == null)
            return null;
        return makeRetrospectiveUser(confluenceUser);
    }
}
