/*
 * The two outcomes a server migration can report.
 */
package com.evbevia.retrospective.migration_to_cloud;

public enum ServerMigrationStatus {
    FAILED,
    SUCCESS
}
