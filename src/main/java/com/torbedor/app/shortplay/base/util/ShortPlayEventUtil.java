package com.torbedor.app.shortplay.base.util;

import com.torbedor.app.vod.scene.data.model.CollectionInfo;
import com.torbedor.app.vod.scene.data.model.VideoModel;
import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking helpers of the short play pages.
 */
public class ShortPlayEventUtil {

    /**
     * Puts the bottom bar tab and the top tab the event comes from; returns the same object.
     */
    public static JSONObject putBaseValue(JSONObject obj, String barTab, String topTab) throws JSONException {
        obj.put(SensorsDataHelper.BAR_TAB, barTab);
        obj.put(SensorsDataHelper.TOP_TAB, topTab);
        return obj;
    }

    /**
     * Puts the drama and episode of the video (none for a null video or one without a drama);
     * returns the same object.
     */
    public static JSONObject putChainValue2(JSONObject obj, VideoModel video) throws JSONException {
        CollectionInfo info = video == null ? null : video.getCollectionInfo();
        if (info != null) {
            obj.put("duanju_id", info.getPlayId());
            obj.put("duanju_name", info.getPlayName());
            obj.put("juji_id", String.valueOf(video.getJuJiId()));
            obj.put("juji_name", "第" + info.getOrder() + "集");
        }
        return obj;
    }

    public static void reportEvent(String eventName, JSONObject properties) {
        SensorsDataHelper.trackEvent2(eventName, properties);
    }
}
