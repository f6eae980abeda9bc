// Stand-in for the Torravio platform's FormatDates: the platform's date formats.
package com.torravio.common.helper;

import java.text.DateFormat;
import java.util.Date;

public final class FormatDates {

    private static FormatDates instance;

    private FormatDates() {
    }

    public static synchronized FormatDates getInstance() {
        if (instance == null) {
            instance = new FormatDates();
        }
        return instance;
    }

    /** An elapsed time (a Date of the elapsed milliseconds) as hours:minutes:seconds.millis. */
    public DateFormat getTimeCountFormat() {
        DateFormat format = new java.text.SimpleDateFormat("HH:mm:ss.SSS");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatFPartition(Date date) throws Exception {
        return new java.text.SimpleDateFormat("yyyyMM").format(date);
    }
}
