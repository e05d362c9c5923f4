package com.evbevia.retrospective.model;

/**
 * Holds the new name of the current draft group.
 */
public class GroupRequest {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
