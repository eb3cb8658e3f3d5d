/*
 * Records a click as an analytics event carrying the item name and position. Any exception while
 * building or sending it is printed and dropped, so a failed report never reaches the caller.
 */
package com.torbedor.iReader.adThird;

import org.json.JSONObject;

/**
 * 点击埋点
 */
public class ClickTracker {

    private ClickTracker() {
    }

    public static void trackClickItemName(String eventName, String itemName, String position) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_name", itemName);
            properties.put("position", position);
            SensorsDataHelper.trackEvent2(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
