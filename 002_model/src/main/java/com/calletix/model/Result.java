/*
 * Wraps each API reply in a code, a message and optional data. The success factories set code 200
 * and the message "成功". The fail factories set the given code, 500 by default, and leave data
 * null, so clients should check the code before reading data.
 */
package com.calletix.model;

import lombok.Data;

import java.io.Serializable;

/**
 * 接口统一返回
 */
@Data
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 4386265542374626911L;

    public static final int SUCCESS = 200;

    public static final int FAIL = 500;

    private int code;

    private String message;

    private T data;

    public static <T> Result<T> success() {
        return success(null);
    }

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.setCode(SUCCESS);
        result.setMessage("成功");
        result.setData(data);
        return result;
    }

    public static <T> Result<T> fail(String message) {
        return fail(FAIL, message);
    }

    public static <T> Result<T> fail(int errorCode, String message) {
        Result<T> result = new Result<>();
        result.setCode(errorCode);
        result.setMessage(message);
        return result;
    }
}
