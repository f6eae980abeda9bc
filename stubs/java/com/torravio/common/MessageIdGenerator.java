// Stand-in for the Torravio platform's MessageIdGenerator: a new unique message id for a channel.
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
        throw new UnsupportedOperationException("not yet in");
    }
}
