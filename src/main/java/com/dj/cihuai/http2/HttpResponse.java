/*
 * Holds one HTTP reply: status code, raw body bytes and optional headers. The two-argument
 * constructor leaves headers null, which is why getHeaders is marked nullable; all three fields
 * are public and can be reassigned.
 */
package com.dj.cihuai.http2;

import androidx.annotation.Nullable;

import java.util.Map;

public class HttpResponse {
    public Map<String, String> headers;
    public byte[] body;
    public int statusCode;

    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpResponse(int statusCode, Map<String, String> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
