package com.atlassian.migration.app.gateway;

import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

/** Host stand-in: cloud migration gateway, with only the members the plug-in calls. */
public interface AppCloudMigrationGateway {
    OutputStream createAppData(String transferId);

    Map<String, String> getMappingById(String transferId, String namespace, Set<String> ids);
}
