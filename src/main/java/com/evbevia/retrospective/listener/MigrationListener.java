/*
 * Takes part in server-to-cloud app migration. It names the matching cloud app and the data scopes
 * that app needs. When a migration starts, it gathers the retrospectives to move and uploads them
 * as one JSON document through the migration gateway. onStartAppMigration first builds the payload
 * with a status of SUCCESS or FAILED, then streams it in a separate step, so a failed lookup still
 * uploads an empty list marked FAILED. Failures in either step are logged and never rethrown.
 */
package com.evbevia.retrospective.listener;

import com.atlassian.migration.app.AccessScope;
import com.atlassian.migration.app.gateway.AppCloudMigrationGateway;
import com.atlassian.migration.app.gateway.MigrationDetailsV1;
import com.atlassian.migration.app.listener.DiscoverableListener;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evbevia.retrospective.migration_to_cloud.ServerMigrationStatus;
import com.evbevia.retrospective.migration_to_cloud.dto.MigrationDataDTO;
import com.evbevia.retrospective.migration_to_cloud.dto.RetrospectiveDTO;
import com.evbevia.retrospective.migration_to_cloud.service.RetrosMapDataService;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A listener for handling migration events
 */
@ExportAsService(
        {
            DiscoverableListener.class
        }
)
@Named
public class MigrationListener implements DiscoverableListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationListener.class);

    private final RetrosMapDataService retrosMapDataService;

    @Inject
    public MigrationListener(RetrosMapDataService retrosMapDataService) {
        this.retrosMapDataService = retrosMapDataService;
    }

    /**
     * It specifies the addon key in cloud
     *
     * @return the key
     */
    @Override
    public String getCloudAppKey() {
        return "retrospectives4confluence";
    }

    /**
     * The scopes that the target cloud addon needs to ask for during app installation
     */
    @Override
    public Set<AccessScope> getDataAccessScopes() {
        // Collected into a mutable HashSet, so the order of the four scopes carries no meaning.
        return Stream.of(
                AccessScope.APP_DATA_OTHER,
                AccessScope.PRODUCT_DATA_OTHER,
                AccessScope.MIGRATION_TRACING_IDENTITY,
                AccessScope.MIGRATION_TRACING_PRODUCT
        ).collect(Collectors.toCollection(HashSet::new));
    }

    @Override
    public void onStartAppMigration(AppCloudMigrationGateway gateway, String transferId, MigrationDetailsV1 migrationDetails) {
        LOGGER.warn(">>> onStartAppMigration");
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Nulls are written as JSON null instead of being dropped, so the cloud side sees every
        // field of the DTO, including unset ones.
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        MigrationDataDTO migrationDataDTO = new MigrationDataDTO();
        List<RetrospectiveDTO> retrospectiveDTOS = new ArrayList<>();
        // Set before the lookup so that, if matchRetrosForCloud throws, the uploaded payload holds
        // an empty list instead of null.
        migrationDataDTO.setRetrospectives(retrospectiveDTOS);

        // Get retros session information from server and filter
        try {

            retrospectiveDTOS = retrosMapDataService.matchRetrosForCloud(transferId, gateway, migrationDetails.getConfluenceClientKey());
            LOGGER.info("{} retrospective sessions were found for migration", retrospectiveDTOS.size());
            migrationDataDTO.setRetrospectives(retrospectiveDTOS);
            migrationDataDTO.setServerMigrationStatus(ServerMigrationStatus.SUCCESS);
        } catch (Exception e) {
            migrationDataDTO.setServerMigrationStatus(ServerMigrationStatus.FAILED);
            LOGGER.error("Error while retrieving retrospectives for migration", e);
        }

        // Upload migration objects through the migration gateway
        try (OutputStream firstDataStream = gateway.createAppData(transferId)) {
            // getBytes uses the platform default charset, so non-ASCII text in retrospectives is
            // encoded according to the JVM's setting.
            firstDataStream.write(gson.toJson(migrationDataDTO).getBytes());
            LOGGER.info("Retrospectives migration finished with transferId: {}", transferId);

        } catch (Exception e) {
            LOGGER.error("Error uploading files to the cloud", e);
        }
    }

    /**
     * The addon key for the server
     *
     * @return the key
     */
    @Override
    public String getServerAppKey() {
        return "retrospectives4confluence";
    }
}
