package com.evbevia.retrospective.util;

/**
 * Names are compared after trimming and collapsing inner white space. Null stays null.
 */
public class NormalizeStringUtil {

    public static String normalizeString(String value) {
        if (value == null) {
            return null;
        }
        return value.trim().replaceAll("\\s+", " ");
    }
}
