package com.evbevia.retrospective.model;

/**
 * A column of a retro: its id ("C1", "C2", ...), its title and its colour.
 */
public class RetrosColumn {

    private String columnId;
    private String content;
    private String color;

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
