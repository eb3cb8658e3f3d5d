/*
 * Fields are public and mutable. Decoding happens once in the constructor, so callers read body as
 * a ready string.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.nio.charset.StandardCharsets;

/**
 * HttpRequester 的应答：状态码和按 UTF-8 解出的正文（无正文时为空串）。
 */
public class HttpResponse {
    public int statusCode;
    public String body;

    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }
}
