package com.evbevia.retrospective.util.enumerations;

/**
 * Phases of a retro, with the view names stored in SessionDataEntity.
 */
public enum ViewName {
    WAIT("wait"),
    THINK("think"),
    RESULT("result");

    private final String value;

    ViewName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
