// Stand-in for the Torravio platform's TorravioLogger: the module's logger, taking any object as its message (slf4j underneath).
package com.torravio.common.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TorravioLogger {

    private static final TorravioLogger INSTANCE = new TorravioLogger();

    private final Logger logger = LoggerFactory.getLogger("torravio");

    private TorravioLogger() {
    }

    public static TorravioLogger getLogger() {
        return INSTANCE;
    }

    public void info(Object message) {
        logger.info(String.valueOf(message));
    }

    public void debug(Object message) {
        logger.debug(String.valueOf(message));
    }

    public void error(Object message) {
        logger.error(String.valueOf(message));
    }

    public void error(Object message, Throwable cause) {
        logger.error(String.valueOf(message), cause);
    }
}
