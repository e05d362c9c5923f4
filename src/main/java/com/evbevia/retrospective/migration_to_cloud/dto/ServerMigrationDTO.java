/*
 * Wraps the int retroServerId, set once at construction.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

public class ServerMigrationDTO {
    private int retroServerId;

    public ServerMigrationDTO(int retroServerId) {
        this.retroServerId = retroServerId;
    }
}
