package com.evbevia.retrospective.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates are stored as strings in the pattern yyyy/MM/dd HH:mm:ss, in the system time zone.
 */
public class DateUtil {

    private static final String DEFAULT_PATTERN = "yyyy/MM/dd HH:mm:ss";

    public static String stringFormat(Date date) {
        return stringFormat(date, DEFAULT_PATTERN);
    }

    public static String stringFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseStringDate(String date) throws ParseException {
        return new SimpleDateFormat(DEFAULT_PATTERN).parse(date);
    }

    /**
     * Reads the value in the first pattern and writes it in the second.
     */
    public static String stringDateChangeFormat(String fromPattern, String date, String toPattern) throws ParseException {
        return stringFormat(new SimpleDateFormat(fromPattern).parse(date), toPattern);
    }
}
