/*
 * Holds the shared defaults for a new retrospective: anonymous players are not allowed, there are
 * two starting columns with an id, a prompt and a color each, the first view comes from
 * ViewName.WAIT, and the discussion group index starts at zero.
 */
package com.evbevia.retrospective.constants;

import com.evbevia.retrospective.util.enumerations.ViewName;

/**
 * A class to manage the constant values
 */
public class ValuesConstants {

    public static final Boolean DEFAULT_ANNONYMOUS_PLAYERS_ALLOWED = Boolean.FALSE;
    public static final String DEFAULT_CREATOR_USER_KEY = "";

    public static final String DEFAULT_COLUMN_ID_C1 = "C1";
    public static final String DEFAULT_CONTENT_C1 = "What went well?";
    public static final String DEFAULT_COLOR_C1 = "#7ED321";
    public static final String DEFAULT_COLUMN_ID_C2 = "C2";
    public static final String DEFAULT_CONTENT_C2 = "What didn't go well?";
    public static final String DEFAULT_COLOR_C2 = "#D0021B";
    public static final String DEFAULT_VIEW_NAME = ViewName.WAIT.getValue();

    public static final Integer DEFAULT_DISCUSS_GROUP_INDEX = 0;
}
