/*
 * Sends one analytics event through SensorsDataHelper, carrying the page name, the bar tab and a
 * fixed position value. Both public entry points build the same payload; only the event name
 * passed in tells exposure from click. Any exception while building or sending is logged and
 * swallowed, so tracking never throws to the caller.
 */
package com.torbedor.iReader.bookshelf.coldread;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 短剧空态“去找剧”入口的曝光与点击埋点
 */
public final class ShortPlayTracker {

    public static final ShortPlayTracker INSTANCE = new ShortPlayTracker();

    private ShortPlayTracker() {
    }

    public static void exposeFindDrama(String pageTitle, String barTab, String event) {
        track(pageTitle, barTab, event);
    }

    public static void clickFindDrama(String pageTitle, String barTab, String event) {
        track(pageTitle, barTab, event);
    }

    private static void track(String pageTitle, String barTab, String event) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("page_name", pageTitle);
            obj.put("bar_tab", barTab);
            obj.put("position", "找剧");
            SensorsDataHelper.trackEvent2(event, obj);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
