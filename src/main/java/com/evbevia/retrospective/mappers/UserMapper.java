/*
 * Copies the shared BaseUserEntity fields between the User model and the user entities. Reads
 * build a fresh User from any entity. Writes copy a User onto either a newly created session user
 * or a user entity that is looked up by key, reused or created, and then saved. It also builds a
 * placeholder user that carries only a derived key.
 */
package com.evbevia.retrospective.mappers;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.evbevia.retrospective.model.User;
import com.evbevia.retrospective.model.entity.BaseUserEntity;
import com.evbevia.retrospective.model.entity.SessionUserEntity;
import com.evbevia.retrospective.model.entity.UserEntity;
import com.evbevia.retrospective.service.QueryHelper;

public class UserMapper {

    public static User map(final BaseUserEntity userEntity) {
        User user = new User();
        user.setNumericPageId(userEntity.getNumericPageId());
        user.setPageId(userEntity.getPageId());
        user.setFullName(userEntity.getFullName());
        user.setImageURI(userEntity.getImageUri());
        user.setName(userEntity.getName());
        user.setUserKey(userEntity.getUserKey());
        return user;
    }

    public static User mapUserDummy(String currentUserKey) {
        var user = new User();
        // hashCode can be negative, so a key hashing to -7 gives "anonymous-7". The same key
        // always gives the same placeholder, but different keys can share one.
        user.setUserKey("anonymous" + currentUserKey.hashCode());
        return user;
    }

    /**
     * Mutates and returns the very entity it was given, which is why callers can cast the result
     * back to the subtype they passed in.
     */
    public static BaseUserEntity mapToBaseUserEntity(BaseUserEntity userEntity, User user) {
        userEntity.setFullName(user.getFullName());
        userEntity.setImageUri(user.getImageURI());
        userEntity.setName(user.getName());
        userEntity.setPageId(user.getPageId());
        userEntity.setNumericPageId(user.getNumericPageId());
        userEntity.setUserKey(user.getUserKey());
        return userEntity;
    }

    public static SessionUserEntity mapToSessionUserEntity(ActiveObjects ao, User user) {
        final SessionUserEntity userEntity = ao.create(SessionUserEntity.class);
        return (SessionUserEntity) mapToBaseUserEntity(userEntity, user);
    }

    /**
     * Keeps order and length; an empty array gives an empty array.
     */
    public static User[] mapMany(BaseUserEntity[] userEntities) {
        final User[] users = new User[userEntities.length];

        for (int i = 0; i < userEntities.length; i++) {
            users[i] = map(userEntities[i]);
        }

        return users;
    }

    /**
     * Upserts by user key. When the query finds matches, only the first one is overwritten;
     * otherwise a new row is created. In both cases save() writes the copied fields.
     */
    public static UserEntity maptoUserEntity(ActiveObjects activeObjects, User user) {
        DatabaseType databaseType = activeObjects.moduleMetaData().getDatabaseType();
        var foundUsers = activeObjects.find(UserEntity.class, QueryHelper.ByUserKey(user.getUserKey(), databaseType));

        UserEntity userEntity;

        if (foundUsers.length > 0) {
            userEntity = (UserEntity) mapToBaseUserEntity(foundUsers[0], user);
        } else {
            userEntity = (UserEntity) mapToBaseUserEntity(activeObjects.create(UserEntity.class), user);
        }
        userEntity.save();
        return userEntity;
    }
}
