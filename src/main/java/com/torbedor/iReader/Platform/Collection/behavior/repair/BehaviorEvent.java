/*
 * Builds the JSON record for one behavior event from the type and serial number held by BaseEvent,
 * a session id read from SPHelperTemp, the current time in milliseconds, the event name and a para
 * field. The constructor used decides whether para comes from a string map or from a raw string,
 * and toJsonString only serializes what toJsonObject returns.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorEvent extends BaseEvent {
    public BehaviorEvent(String type, String eventName, Map<String, String> para) {
        super(type);
        this.eventName = eventName;
        this.paraMap = para;
    }

    public BehaviorEvent(String type, String eventName, String para) {
        super(type);
        this.eventName = eventName;
        this.rawPara = para;
    }

    private Map<String, String> paraMap;
    private String rawPara;
    private String eventName;

    @Override
    public String toJsonString() {
        JSONObject jsonObject = toJsonObject();
        return jsonObject.toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("type", type);
            ob.put("session_id", SPHelperTemp.getInstance().getString("session_id", ""));
            ob.put("ts", System.currentTimeMillis());
            ob.put("sn", serialNumber);
            ob.put("name", eventName);

            // rawPara is checked first; when neither source was given, para is the string "{}",
            // not a nested JSON object.
            if (rawPara != null) {
                ob.put("para", rawPara);
            } else if (paraMap != null) {
                JSONObject para = new JSONObject();
                for (String key : paraMap.keySet()) {
                    // Entries with a null or empty key are skipped; a null value is still passed
                    // to put, which in org.json removes that key instead of adding it.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    para.put(key, paraMap.get(key));
                }
                ob.put("para", para);
            } else {
                ob.put("para", "{}");
            }
        } catch (JSONException e) {
            LOG.e("prepareEventJSON::", e);
        }
        return ob;
    }
}
