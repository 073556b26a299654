/*
 * Unchecked business error that carries an API error code along with its message. The one-argument
 * constructor falls back to Result.FAIL, which is 500, and the code cannot change after
 * construction.
 */
package com.calletix.model.exp;

import com.calletix.model.Result;

/**
 * 业务异常, 错误码501表示余额不足
 */
public class DefaultException extends RuntimeException {

    private static final long serialVersionUID = -6034897190745766939L;

    public static final int BALANCE_NOT_ENOUGH = 501;

    private final int errorCode;

    public DefaultException(String message) {
        this(Result.FAIL, message);
    }

    public DefaultException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
