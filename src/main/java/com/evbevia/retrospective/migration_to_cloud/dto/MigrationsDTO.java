/*
 * Carries a single gdpr flag, fixed at construction.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

public class MigrationsDTO {
    private boolean gdpr;

    public MigrationsDTO(boolean gdpr) {
        this.gdpr = gdpr;
    }
}
