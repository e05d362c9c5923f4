package com.atlassian.migration.app.listener;

import com.atlassian.migration.app.AccessScope;
import com.atlassian.migration.app.gateway.AppCloudMigrationGateway;
import com.atlassian.migration.app.gateway.MigrationDetailsV1;

import java.util.Set;

/** Host stand-in: cloud migration listener, with only the members the plug-in calls. */
public interface DiscoverableListener {
    String getCloudAppKey();

    String getServerAppKey();

    Set<AccessScope> getDataAccessScopes();

    void onStartAppMigration(AppCloudMigrationGateway gateway, String transferId, MigrationDetailsV1 migrationDetails);
}
