/*
 * Pairs a migration status, kept as text, with a list of retrospective DTOs that is stored by
 * reference.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

import com.evbevia.retrospective.migration_to_cloud.ServerMigrationStatus;

import java.util.List;

public class MigrationDataDTO {
    private String serverMigrationStatus;
    private List<RetrospectiveDTO> retrospectives;

    public String getServerMigrationStatus() {
        return this.serverMigrationStatus;
    }

    /**
     * Stores the constant's name rather than the enum, so SUCCESS is returned by the getter as
     * "SUCCESS". A null argument throws NullPointerException.
     */
    public void setServerMigrationStatus(final Enum<ServerMigrationStatus> serverMigrationStatus) {
        this.serverMigrationStatus = serverMigrationStatus.name();
    }

    public List<RetrospectiveDTO> getRetrospectives() {
        return this.retrospectives;
    }

    public void setRetrospectives(List<RetrospectiveDTO> retrospectives) {
        this.retrospectives = retrospectives;
    }
}
