package com.dj.cihuai.errors;

/**
 * A failed fetch/XHR request made by a web page.
 */
public class FetchError {

    public String method;
    public String url;
    public int statusCode;
    public String errorMessage;

    @Override
    public String toString() {
        return "FetchError{" + method + " " + url + ", " + statusCode + ", " + errorMessage + "}";
    }
}
