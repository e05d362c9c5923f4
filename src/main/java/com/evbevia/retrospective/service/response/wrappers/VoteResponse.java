/*
 * Result of a vote attempt: whether the change was applied, plus a message that gives the refusal
 * reason or "OK".
 */
package com.evbevia.retrospective.service.response.wrappers;

public class VoteResponse {
    private boolean applied;

    private String message;

    /**
     * Both fields are set only here; no setters exist.
     */
    public VoteResponse(boolean applied, String message){
        this.applied = applied;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isApplied() {
        return applied;
    }
}
