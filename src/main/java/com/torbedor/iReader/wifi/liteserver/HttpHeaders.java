/*
 * Keeps HTTP headers in a HashMap with one value per name and exposes them for lookup, iteration
 * and a readable dump.
 */
package com.torbedor.iReader.wifi.liteserver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * HttpHeaders包装类
 */

public class HttpHeaders {
    /**
     * Keys are matched exactly and case-sensitively, so "content-length" and "Content-Length" are
     * separate entries, and a second put for the same name replaces the earlier value.
     */
    private Map<String, String> headers = new HashMap<>();

    public void put(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Returns the HashMap's live key view rather than a copy, so removing a name through it also
     * removes that header.
     */
    public Collection<String> getNames() {
        return headers.keySet();
    }

    public Collection<String> getValues() {
        return headers.values();
    }

    public boolean hasHeader(String header) {
        return headers.containsKey(header);
    }

    public Collection<Map.Entry<String, String>> getEntries() {
        return headers.entrySet();
    }

    public String getHeader(String header) {
        return headers.get(header);
    }

    @Override
    public String toString() {
        String out = "HttpHeadersCollection...\n";
        // Each entry adds one "Name: value" line after the fixed first line, in HashMap iteration
        // order, which is unspecified.
        for (Map.Entry<String, String> e : headers.entrySet()) {
            out += (e.getKey() + ": " + e.getValue() + "\n");
        }
        return out;
    }
}
