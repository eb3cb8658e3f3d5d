/*
 * Builds a bookshelf-page click event with a fixed page_type and page_name, adds each caller field
 * that has a value, and passes the map to BEvent.clickEvent.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Map;

/**
 * 书架上的操作埋点（编辑、选书等），即时上报。空串参数不放进事件。
 */
public class BookEntry {

    public static void trackEvent(String cliResType, String cliResId, String cliResName, String cliResPos,
                                  String blockName, String blockType) {
        Map<String, String> event = new HashMap<>();
        event.put("page_type", "bookshelf");
        event.put("page_name", "书架页");
        putIfNotEmpty(event, "cli_res_type", cliResType);
        putIfNotEmpty(event, "cli_res_id", cliResId);
        putIfNotEmpty(event, "cli_res_name", cliResName);
        putIfNotEmpty(event, "cli_res_pos", cliResPos);
        putIfNotEmpty(event, "block_name", blockName);
        putIfNotEmpty(event, "block_type", blockType);
        BEvent.clickEvent(event, true, null);
    }

    /**
     * Skips both null and zero-length values, so an empty string leaves the key out of the event
     * instead of sending it blank. A value of a single space is still put.
     */
    static void putIfNotEmpty(Map<String, String> event, String key, String value) {
        if (value != null && value.length() > 0) {
            event.put(key, value);
        }
    }
}
