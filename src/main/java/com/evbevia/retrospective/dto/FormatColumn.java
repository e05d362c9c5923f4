package com.evbevia.retrospective.dto;

/**
 * A column of a format. Gson reads the fields content and color.
 */
public class FormatColumn {
    private String content;
    private String color;

    public FormatColumn(String content, String color) {
        this.content = content;
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }
}
