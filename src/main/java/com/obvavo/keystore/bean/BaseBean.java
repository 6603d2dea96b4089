/*
 * Holds one decoded server reply, and callers such as UserData pass on either its data or its code
 * and message.
 */
package com.obvavo.keystore.bean;

/**
 * The envelope of every server answer: code 1 is success (ErrorStatuInterceptor treats any other
 * code as an error), message is the server's text and data the payload.
 */
public class BaseBean<T> {
    private int code;
    private String message;
    private T data;

    /**
     * Any code other than 1 counts as failure, including the default 0 when the reply carries no
     * code.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }
}
