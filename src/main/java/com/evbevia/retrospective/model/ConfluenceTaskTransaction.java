package com.evbevia.retrospective.model;

/**
 * The content of a ConfluenceTaskTransactionEntity row together with its id.
 */
public class ConfluenceTaskTransaction {

    private int ID;
    private String content;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
