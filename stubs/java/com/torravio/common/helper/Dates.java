// Stand-in for the Torravio platform's Dates: calendar arithmetic on a date.
package com.torravio.common.helper;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class Dates {

    private final Date date;

    public Dates(Date date) throws Exception {
        this.date = new Date(date.getTime());
    }

    public void addField(int field, int amount) throws Exception {
        Calendar calendar = calendar();
        calendar.add(field, amount);
        date.setTime(calendar.getTimeInMillis());
    }

    private Calendar calendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public int getField(int field) throws Exception {
        return calendar().get(field);
    }

    public Timestamp getTimestamp() throws Exception {
        return new Timestamp(date.getTime());
    }
}
