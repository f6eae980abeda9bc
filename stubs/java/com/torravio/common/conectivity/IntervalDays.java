// Stand-in for Oracle's date arithmetic on H2: DAYS(date - date) gives the difference as a number of days, as Oracle's date subtraction does.
package com.torravio.common.conectivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.h2.api.Interval;

public final class IntervalDays {

    private IntervalDays() {
    }

    /** The interval H2 gives for date minus date, as days (with the day's fraction): schema.sql's DAYS. */
    public static BigDecimal days(Interval interval) {
        if (interval == null) {
            return null;
        }
        long seconds = ((interval.getDays() * 24 + interval.getHours()) * 60 + interval.getMinutes()) * 60 + interval.getSeconds();
        BigDecimal days = BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(86400), 10, RoundingMode.HALF_UP).stripTrailingZeros();
        return interval.isNegative() ? days.negate() : days;
    }
}
