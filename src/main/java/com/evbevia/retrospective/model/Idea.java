/*
 * Carries one idea's text and the id of the column it was written in, both plain strings with no
 * checks.
 */
package com.evbevia.retrospective.model;

public class Idea {

    private String idea;
    private String columnId;
    
    public String getIdea(){
        return idea;
    }

    public void setIdea(String idea) {
        this.idea = idea;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }
}
