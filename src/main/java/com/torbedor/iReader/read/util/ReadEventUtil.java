/*
 * Sends the reading page's events through BEvent, all under the one event name held in EVENT_READ.
 * Every method builds its parameter map with params, which puts "bid" (the book id) and "act" (the
 * action), then may add "code" or "value" before sending. The other entry points are thin wrappers
 * that end in logEvent or recordEventWithValue, so a change to params reaches every event.
 */
package com.torbedor.iReader.read.util;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Reading page events: each is sent through BEvent with the book id and the action it names.
 */
public class ReadEventUtil {

    private static final String EVENT_READ = "read_operate";

    /**
     * A fresh map is built on each call, so a caller that adds "code" or "value" never changes
     * another event's parameters. A null book id is sent as an empty string, so "bid" is always
     * present.
     */
    private static ArrayMap<String, String> params(String bookId, String action) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", bookId == null ? "" : bookId);
        map.put("act", action);
        return map;
    }

    /**
     * An operation on the reading page, e.g. ("123", "setting").
     */
    public static void logEvent(String bookId, String action) {
        BEvent.event(EVENT_READ, params(bookId, action));
    }

    /**
     * An operation recorded under its tracking code, e.g. "19-202-300-401-502-e".
     */
    public static void logEvent(String code, String bookId, String action) {
        ArrayMap<String, String> map = params(bookId, action);
        map.put("code", code);
        BEvent.event(EVENT_READ, map);
    }

    public static void logReadEvent(String code, String bookId, String action) {
        logEvent(code, bookId, action);
    }

    public static void recordEvent(String bookId, String action) {
        logEvent(bookId, action);
    }

    public static void recordEventWithValue(String bookId, String action, String value) {
        ArrayMap<String, String> map = params(bookId, action);
        // A null value is sent as an empty string. sendEvent passes String.valueOf first, which
        // turns a null object into the text "null" instead.
        map.put("value", value == null ? "" : value);
        BEvent.event(EVENT_READ, map);
    }

    public static void sendEvent(String bookId, String action, Object value) {
        recordEventWithValue(bookId, action, String.valueOf(value));
    }

    public static void reportDownloadClick(String bookId, boolean hasPrivilege) {
        recordEventWithValue(bookId, "download", hasPrivilege ? "1" : "0");
    }

    public static void reportSortClick(String bookId, String action) {
        recordEvent(bookId, action);
    }
}
