// Stand-in for the Torravio platform's BeanManager: converts a value to the type a caller asks for.
package com.torravio.common;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class BeanManager {

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy"};

    private BeanManager() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T convertObject(Object value, Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value) && type != java.util.Date.class) {
            return value;
        }
        if (type == String.class) {
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            return null;
        }
        if (Number.class.isAssignableFrom(type)) {
            BigDecimal number = value instanceof Number ? new BigDecimal(value.toString()) : new BigDecimal(value.toString().trim());
            if (type == Integer.class) {
                return number.intValue();
            }
            if (type == Long.class) {
                return number.longValue();
            }
            if (type == Double.class) {
                return number.doubleValue();
            }
            return number;
        }
        long time = value instanceof java.util.Date ? ((java.util.Date) value).getTime() : parseDate(value.toString().trim());
        if (type == Timestamp.class) {
            return new Timestamp(time);
        }
        if (type == java.sql.Date.class || type == java.util.Date.class) {
            return java.sql.Date.valueOf(new Timestamp(time).toLocalDateTime().toLocalDate());
        }
        throw new IllegalArgumentException("No conversion of " + value.getClass().getName() + " to " + type.getName());
    }

    private static long parseDate(String text) {
        for (String format : DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format);
                parser.setLenient(false);
                return parser.parse(text.length() > format.length() ? text.substring(0, format.length()) : text).getTime();
            } catch (ParseException e) {
                // next format
            }
        }
        throw new IllegalArgumentException("Not a date: " + text);
    }
}
