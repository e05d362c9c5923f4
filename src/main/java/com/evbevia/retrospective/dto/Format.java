package com.evbevia.retrospective.dto;

/**
 * A retro format: a name and its columns. Gson reads the fields name and columns.
 */
public class Format {
    private int id;
    private String name;
    private FormatColumn[] columns;

    public Format(int id, String name, FormatColumn[] columns) {
        this.id = id;
        this.name = name;
        this.columns = columns;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FormatColumn[] getColumns() {
        return columns;
    }
}
