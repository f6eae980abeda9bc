// Stand-in for the Torravio platform's Dates: calendar arithmetic on a date.
package com.torravio.common.helper;

import java.sql.Timestamp;
import java.util.Date;

public class Dates {

    private final Date date;

    public Dates(Date date) throws Exception {
        this.date = date;
    }

    public void addField(int field, int amount) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public int getField(int field) throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }

    public Timestamp getTimestamp() throws Exception {
        throw new UnsupportedOperationException("not yet in");
    }
}
