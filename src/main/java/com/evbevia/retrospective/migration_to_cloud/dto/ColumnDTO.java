/*
 * Holds a column's id, title and color, all set by the constructor with no accessors.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

public class ColumnDTO {
    private String columnId;
    private String title;
    private String color;

    public ColumnDTO(String columnId, String title, String color) {
        this.columnId = columnId;
        this.title = title;
        this.color = color;
    }
}
