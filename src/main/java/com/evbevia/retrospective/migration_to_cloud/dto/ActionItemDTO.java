/*
 * Holds one action item's content, done flag, account id and issue id. All are set once by the
 * constructor, and there are no getters.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

public class ActionItemDTO {
    private String content;
    private boolean done;
    private String accountId;
    private String issueId;

    public ActionItemDTO(String content, boolean done, String accountId, String issueId) {
        this.content = content;
        this.done = done;
        this.accountId = accountId;
        this.issueId = issueId;
    }
}
