/*
 * Pairs one group with a column id in a plain holder; both fields stay null until set.
 */
package com.evbevia.retrospective.model;

public class VoteRequest {

    private GroupElement group;
    private String columnId;
    
    public GroupElement getGroup() {
        return group;
    }
    
    public void setGroup(GroupElement group) {
        this.group = group;
    }
    
    public String getColumnId() {
        return columnId;
    }
    
    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }
}
