package com.atlassian.activeobjects.external;

import com.atlassian.activeobjects.spi.DatabaseType;

/** Host stand-in: ActiveObjects module meta data, with only the members the plug-in calls. */
public interface ActiveObjectsModuleMetaData {
    DatabaseType getDatabaseType();
}
