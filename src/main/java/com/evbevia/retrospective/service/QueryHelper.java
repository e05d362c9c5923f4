/*
 * Builds ActiveObjects Query objects as SQL where clauses with bound parameters for the services'
 * lookups. The methods that take a DatabaseType choose how to compare USER_KEY: a cast to nvarchar
 * on MS SQL, to_char on Oracle and a plain comparison otherwise. All methods are static and keep
 * no state.
 */
package com.evbevia.retrospective.service;

import com.atlassian.activeobjects.spi.DatabaseType;

import java.util.Date;

import net.java.ao.Query;

public class QueryHelper {

    /**
     * Matches on the PAGE_ID and UUID_TEMPLATE columns, while the other page lookups use
     * NUMERIC_PAGE_ID.
     */
    public static Query ByPageIdAndTemplateId(long pageId, long templateId) {
        return Query.select().where("PAGE_ID = ? AND UUID_TEMPLATE = ?", pageId, templateId);
    }

    public static Query ByPageId(long pageId) {
        return Query.select().where("NUMERIC_PAGE_ID = ?", pageId);
    }

    public static Query ByUUID(long uuid) {
        return Query.select().where("NUMERIC_UUID = ?", uuid);
    }

    // MS SQL and Oracle need the text column converted before it can be compared
    public static Query ByPageIdAndUserKey(long pageId, String userKey, DatabaseType databaseType) {
        if (databaseType == DatabaseType.MS_SQL) {
            return Query.select().where("NUMERIC_PAGE_ID = ? and cast(USER_KEY as nvarchar(100)) = ?", pageId, userKey);
        } else if (databaseType == DatabaseType.ORACLE) {
            return Query.select().where("NUMERIC_PAGE_ID = ? and to_char(USER_KEY) = ?", pageId, userKey);
        } else {
            return Query.select().where("NUMERIC_PAGE_ID = ? and USER_KEY = ?", pageId, userKey);
        }
    }

    /**
     * Applies the same database-specific USER_KEY comparison as the page lookup above, but without
     * a page filter.
     */
    public static Query ByUserKey(String userKey, DatabaseType databaseType) {
        if (databaseType == DatabaseType.MS_SQL) {
            return Query.select().where("cast(USER_KEY as nvarchar(100)) = ?", userKey);
        } else if (databaseType == DatabaseType.ORACLE) {
            return Query.select().where("to_char(USER_KEY) = ?", userKey);
        } else {
            return Query.select().where("USER_KEY = ?", userKey);
        }
    }

    public static Query ById(long id) {
        return Query.select().where("ID = ?", id);
    }

    /**
     * Uses the same USER_KEY dialect choice, combined with a group id filter.
     */
    public static Query byGroupIdAndUserKey(int groupId, String userKey, DatabaseType databaseType) {
        if (databaseType == DatabaseType.MS_SQL) {
            return Query.select().where("GROUP_ID = ? and cast(USER_KEY as nvarchar(100)) = ?", groupId, userKey);
        } else if (databaseType == DatabaseType.ORACLE) {
            return Query.select().where("GROUP_ID = ? and to_char(USER_KEY) = ?", groupId, userKey);
        } else {
            return Query.select().where("GROUP_ID = ? and USER_KEY = ?", groupId, userKey);
        }
    }

    // Entries seen within the last 90 seconds
    public static Query ByPageIdAndLastSeen(long pageId) {
        Date now = new Date();
        // Date setters accept values out of range and carry them over. At 10:05:10 this gives
        // 10:04:10, then seconds of -20 give 10:03:50.
        now.setMinutes(now.getMinutes() - 1);
        now.setSeconds(now.getSeconds() - 30);

        // The cutoff is bound as epoch milliseconds, and the comparison is strict, so an entry
        // seen exactly at the cutoff is excluded.
        return Query.select().where("NUMERIC_PAGE_ID = ? and LAST_SEEN > ?", pageId, now.getTime());
    }
}
