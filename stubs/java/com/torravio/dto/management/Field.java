// Stand-in for the Torravio platform's Field: a named value of a Detail or Record, with typed readers.
package com.torravio.dto.management;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import com.torravio.common.BeanManager;

public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Object value;

    public Field(String name) {
        this.name = name;
    }

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getStringValue() {
        return (String) BeanManager.convertObject(value, String.class);
    }

    public Integer getIntegerValue() {
        return (Integer) BeanManager.convertObject(value, Integer.class);
    }

    public Long getLongValue() {
        return (Long) BeanManager.convertObject(value, Long.class);
    }

    public Double getDoubleValue() {
        return (Double) BeanManager.convertObject(value, Double.class);
    }

    public BigDecimal getBigDecimalValue() {
        return (BigDecimal) BeanManager.convertObject(value, BigDecimal.class);
    }

    /** The value as a date text dd-MM-yyyy (the form the queries hand to to_timestamp). */
    public String getDateValue() {
        java.sql.Date date = getRealDateValue();
        return date == null ? null : new SimpleDateFormat("dd-MM-yyyy").format(date);
    }

    public java.sql.Date getRealDateValue() {
        return (java.sql.Date) BeanManager.convertObject(value, java.sql.Date.class);
    }

    public Timestamp getRealTimestampValue() {
        return (Timestamp) BeanManager.convertObject(value, Timestamp.class);
    }

    public Field cloneMe() {
        return new Field(name, value);
    }
}
