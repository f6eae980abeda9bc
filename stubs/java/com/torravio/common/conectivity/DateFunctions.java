// Stand-in for Oracle's date arithmetic on H2: a date minus a date as a number of days (SQL function DIAS).
package com.torravio.common.conectivity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;

public final class DateFunctions {

    private DateFunctions() {
    }

    /** Oracle's {@code to - from} on dates: the days between them, with the fraction of a day. */
    public static BigDecimal days(Timestamp to, Timestamp from) {
        if (to == null || from == null) {
            return null;
        }
        // Gives 16 significant digits (MathContext.DECIMAL64), where Oracle's NUMBER result keeps
        // up to 38.
        return BigDecimal.valueOf(to.getTime() - from.getTime()).divide(BigDecimal.valueOf(86_400_000L), MathContext.DECIMAL64);
    }
}
