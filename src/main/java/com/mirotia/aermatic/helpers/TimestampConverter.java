package com.mirotia.aermatic.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the Date fields of the stored models into the TEXT of their columns and back. The text
 * sorts in time order, so SQL may order rows by it. A new format per call, because the database
 * is used from several threads and SimpleDateFormat is not thread-safe.
 */
public class TimestampConverter {
    /**
     * Zero-padded fields, largest unit first, so text order is time order: "09:05:00.000" sorts
     * before "14:05:00.000".
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String dateToTimestamp(Date value) {
        // Written in the default time zone, so stored rows compare correctly only while that zone
        // stays the same. Locale.US keeps the digits ASCII.
        return value == null ? null : new SimpleDateFormat(FORMAT, Locale.US).format(value);
    }

    /**
     * Null for null or for text that is not in the stored format.
     */
    public static Date fromTimestamp(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
