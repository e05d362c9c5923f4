/*
 * A bean for one action item with plain fields and no checks, so any description, column id or
 * assignee, null included, is stored as given. Jackson skips unknown JSON properties when it reads
 * one.
 */
package com.evbevia.retrospective.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An action item of a group. columnId is taken from the first idea of the owning group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionItem {

    private int id;
    private String description;
    private boolean complete;
    /**
     * Null while no one is assigned. The group tests expect the assigneeUser property to disappear
     * from the group JSON once the assignee is removed.
     */
    private User assigneeUser;
    private String columnId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public User getAssigneeUser() {
        return assigneeUser;
    }

    public void setAssigneeUser(User assigneeUser) {
        this.assigneeUser = assigneeUser;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }
}
