/*
 * A repair-type event whose JSON is rebuilt on each call: type, serial number, current time, scene
 * and scene tag, then an optional code and an optional para object. Each constructor fills either
 * code or params and leaves the other null, so the null one is omitted.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 补偿（延迟）上报的一条事件：场景码、场景标记，再加一个错误码或一组参数。
 */
public class RepairEvent extends BaseEvent {
    public static final String TYPE_REPAIR = "repair";

    private final String eventId;
    private final int scene;
    private final String sceneTag;
    private String code;
    private Map<String, String> params;

    public RepairEvent(String eventId, int scene, String sceneTag, String code) {
        super(TYPE_REPAIR);
        this.eventId = eventId;
        this.scene = scene;
        this.sceneTag = sceneTag;
        this.code = code;
    }

    public RepairEvent(String eventId, int scene, String sceneTag, Map<String, String> params) {
        super(TYPE_REPAIR);
        this.eventId = eventId;
        this.scene = scene;
        this.sceneTag = sceneTag;
        this.params = params;
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("type", type);
            ob.put("sn", serialNumber);
            // The timestamp is taken at serialisation, not at construction. Two calls can
            // therefore give different ts values for the same event and sn.
            ob.put("ts", System.currentTimeMillis());
            ob.put("scene", scene);
            ob.put("scene_tag", sceneTag);
            if (code != null) {
                ob.put("code", code);
            }
            if (params != null) {
                JSONObject para = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null or empty key are dropped. A null value is still passed
                    // to put, which in org.json removes that key instead of storing it.
                    if (!TextUtils.isEmpty(entry.getKey())) {
                        para.put(entry.getKey(), entry.getValue());
                    }
                }
                ob.put("para", para);
            }
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned, not null.
            LOG.e("RepairEvent toJson::", e);
        }
        return ob;
    }
}
