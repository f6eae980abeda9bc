// Stand-in for the Torravio platform's MessageIdGenerator: a new unique message id for a channel (channel, time to the millisecond, a running counter).
package com.torravio.common;

public final class MessageIdGenerator {

    private static MessageIdGenerator instance;

    private MessageIdGenerator() {
    }

    public static synchronized MessageIdGenerator getInstance() {
        if (instance == null) {
            instance = new MessageIdGenerator();
        }
        return instance;
    }

    public String generateId(String channel) {
        return (channel == null ? "" : channel) + new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date())
                + String.format("%06d", counter.incrementAndGet() % 1000000);
    }

    private final java.util.concurrent.atomic.AtomicLong counter = new java.util.concurrent.atomic.AtomicLong();
}
