/*
 * Pairs an image URL with request headers; the URL alone serves as string form and cache key.
 */
package com.torbedor.iReader.cache.glide.load.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片地址与请求头
 */
public class GlideUrl {

    private final String url;

    private final Map<String, String> headers;

    public GlideUrl(String url) {
        this(url, null);
    }

    public GlideUrl(String url, Map<String, String> headers) {
        this.url = url;
        // A null map becomes the shared empty map and any other map is copied, so getHeaders never
        // returns null and later edits to the caller's map are not seen.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : new HashMap<>(headers);
    }

    public String toStringUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 缓存 key 只取地址，请求头不参与
     */
    public String getCacheKey() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
