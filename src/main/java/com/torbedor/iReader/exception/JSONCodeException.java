package com.torbedor.iReader.exception;

/**
 * A server answer whose code is not success: carries the code and the server's message.
 */
public class JSONCodeException extends Exception {

    public int mCode;

    public JSONCodeException(int code, String msg) {
        super(msg);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
