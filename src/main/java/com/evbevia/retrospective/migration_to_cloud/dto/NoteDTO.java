/*
 * Holds one note's issue id, content, account id, column id and type. Because type is a boxed
 * Integer, it can be null.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

public class NoteDTO {
    private String issueId;
    private String content;
    private String accountId;
    private String columnId;
    private Integer type;

    public NoteDTO(String issueId, String content, String accountId, String columnId, Integer type) {
        this.issueId = issueId;
        this.content = content;
        this.accountId = accountId;
        this.columnId = columnId;
        this.type = type;
    }
}
