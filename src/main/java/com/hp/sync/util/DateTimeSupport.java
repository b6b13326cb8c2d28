package com.hp.sync.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The ISO-8601 date form of the API, always in UTC: "2015-03-04T05:06:07.089Z". JsonDateSerializer
 * and JsonDateDeserializer use the same form.
 */
public final class DateTimeSupport {
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String ISO_NO_MILLIS_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateTimeSupport() {
    }

    public static Date getCurrentTime() {
        return new Date();
    }

    public static String formatIso(Date date) {
        return utcFormat(ISO_FORMAT).format(date);
    }

    /**
     * Same form without the milliseconds, e.g. "2015-03-04T05:06:07Z".
     */
    public static String formatIsoNoMillis(Date date) {
        return utcFormat(ISO_NO_MILLIS_FORMAT).format(date);
    }

    /**
     * Reads the full ISO form; anything else, including trailing text, throws ParseException.
     */
    public static Date parseIso(String text) throws ParseException {
        ParsePosition position = new ParsePosition(0);
        Date date = utcFormat(ISO_FORMAT).parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            throw new ParseException("Not an ISO-8601 date: " + text,
                    position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex());
        }
        return date;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each call gets its own.
     */
    private static DateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
