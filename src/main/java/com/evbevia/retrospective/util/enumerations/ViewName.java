package com.evbevia.retrospective.util.enumerations;

/**
 * The phases of a retro, with the view names stored in SessionDataEntity.
 */
public enum ViewName {
    WAIT("wait"),
    THINK("think"),
    GROUP("group"),
    VOTE("vote"),
    DISCUSS("discuss"),
    RESULT("result"),
    ARCHIVED("archived");

    private final String value;

    ViewName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
