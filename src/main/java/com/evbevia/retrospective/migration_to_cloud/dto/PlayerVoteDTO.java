/*
 * Pairs a playerRef string with an int total, both fixed at construction.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

public class PlayerVoteDTO {
    private String playerRef;
    private int total;

    public PlayerVoteDTO(String playerRef, int total) {
        this.playerRef = playerRef;
        this.total = total;
    }
}
