/*
 * Represents one idea card: its text, the column it belongs to, the user who wrote it, an int id
 * and an editable flag. Equality and hashing rest on the text alone, so two cards with the same
 * words are equal even when their column, author or id differ.
 */
package com.evbevia.retrospective.model;

public class ThinkElement {
    
    private int id;
    private String idea ;
    private String columnId;
    private User user;
    private boolean editable;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    
    /**
     * Leaves every field at its default: id 0, editable false, and text, column and user null.
     */
    public ThinkElement(){
        
    }
    public ThinkElement(String idea, User user, String columnId){
        this.idea = idea;
        this.user = user;
        this.columnId = columnId;
    }
    public void setId(int id){
        this.id = id;
    }
    
    public int getId(){
        return id;
    }
    
    public String getIdea(){
        return idea;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setIdea(String idea) {
        this.idea = idea;
    }
    @Override
    public int hashCode() {
        int result = 17;
        // Reads idea directly, so the text must be set before an element is hashed, for example
        // when it is put in a HashSet.
        result = 31 * result + this.idea.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ThinkElement)) {
            return false;
        }
        ThinkElement thinkElement = (ThinkElement) obj;
        if(!thinkElement.getIdea().equals(this.idea)){
            return false;
        }
        return true;
    }
    
    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }
}
