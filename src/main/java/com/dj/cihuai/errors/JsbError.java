package com.dj.cihuai.errors;

/**
 * A failed call from a web page to the app's JS bridge.
 */
public class JsbError {

    public String bridgeName;
    public int errorCode;
    public String errorMessage;
    public String url;

    @Override
    public String toString() {
        return "JsbError{" + bridgeName + ", " + errorCode + ", " + errorMessage + ", " + url + "}";
    }
}
