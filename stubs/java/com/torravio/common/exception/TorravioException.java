// Stand-in for the Torravio platform's TorravioException: an unchecked error with a code and a {0}-style message.
package com.torravio.common.exception;

import java.text.MessageFormat;

public class TorravioException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    public TorravioException(String code, String message, Object... params) {
        super(format(message, params));
        this.code = code;
    }

    public TorravioException(String code, String message, Throwable cause, Object... params) {
        super(format(message, params), cause);
        this.code = code;
    }

    private static String format(String message, Object[] params) {
        return params == null || params.length == 0 ? message : MessageFormat.format(message.replace("'", "''"), params);
    }

    public String getCode() {
        return code;
    }
}
