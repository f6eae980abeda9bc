// Stand-in for the Torravio platform's ApplicationDates: the open-record expiry timestamp and the current date and time.
package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

public final class ApplicationDates {

    /** Expiry of the record in force (FNCFHASTA in the database). */
    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

    public static final Date DEFAULT_EXPIRY_DATE = Date.valueOf("2999-12-31");

    private ApplicationDates() {
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        return DEFAULT_EXPIRY_TIMESTAMP;
    }

    public static Timestamp getDBTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Date getDBDate() {
        return Date.valueOf(getDBTimestamp().toLocalDateTime().toLocalDate());
    }
}
