package com.dj.cihuai.ad;

/**
 * Why an ad that was loaded could not be shown: the network's code and message.
 */
public class AdShowError {

    private final String code;
    private final String message;

    public AdShowError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdShowError{" + code + ", " + message + "}";
    }
}
