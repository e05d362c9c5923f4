package com.atlassian.activeobjects.spi;

/** Host stand-in: ActiveObjects database type, with only the members the plug-in calls. */
public enum DatabaseType {
    HSQL, MS_SQL, ORACLE
}
