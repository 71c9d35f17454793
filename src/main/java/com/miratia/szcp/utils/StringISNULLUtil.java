/*
 * Converts loosely typed values. Number inputs are converted directly; anything else goes through
 * blankToNull, which trims toString() so that blank text becomes null before parsing. Malformed
 * text is not caught: the number readers throw NumberFormatException and mapToDate throws
 * IllegalArgumentException.
 */
package com.miratia.szcp.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads loosely typed values (Map rows from MyBatis, parsed JSON) as a given type.
 * mapToString gives "" for null; the others give null for null or a blank string.
 */
public class StringISNULLUtil {

    public static String mapToString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static Integer mapToInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String s = blankToNull(value);
        // Parsing through BigDecimal lets text such as "12.0" through; intValue drops the
        // fraction, so "12.9" -> 12.
        return s == null ? null : new BigDecimal(s).intValue();
    }

    public static Double mapToDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String s = blankToNull(value);
        return s == null ? null : Double.valueOf(s);
    }

    public static BigDecimal mapToBigDecimal(Object value) {
        // Only a BigDecimal is returned as is; any other Number goes through its toString.
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String s = blankToNull(value);
        return s == null ? null : new BigDecimal(s);
    }

    public static Date mapToDate(Object value) {
        String s = blankToNull(value);
        if (s == null) {
            return null;
        }
        try {
            // Only the full yyyy-MM-dd HH:mm:ss form is accepted; text with the date alone fails
            // to parse.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    private static String blankToNull(Object value) {
        if (value == null) {
            return null;
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : s;
    }
}
