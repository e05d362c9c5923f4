/*
 * Wraps one account id, set at construction.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

public class PlayerDTO {
    private String accountId;

    public PlayerDTO(String accountId) {
        this.accountId = accountId;
    }
}
