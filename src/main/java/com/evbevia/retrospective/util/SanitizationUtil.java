package com.evbevia.retrospective.util;

import org.owasp.encoder.Encode;

/**
 * Escapes user text for HTML before it is stored. Null stays null.
 */
public class SanitizationUtil {

    public static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        return Encode.forHtml(value);
    }
}
