package com.evbevia.retrospective.model;

/**
 * Says whether the settings of a retro may still be edited.
 */
public class EditPermissions {

    private boolean available;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
