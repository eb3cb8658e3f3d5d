/*
 * Uploads one real-time analytics event as a signed form POST when run, blocking on network I/O on
 * the calling thread. Each constructor stores one payload source (a string map, a raw string or a
 * JSONObject), and run wraps it as an event_id/params object in the data field. run then adds
 * public_params describing the user and device, the topic, sign_type, an optional logAdapter and a
 * sign from ClientDataUtil.signParams, and posts through HttpRequester. A 200 reply whose JSON
 * code is 0 triggers the config's success listener. No network, any other status or any exception
 * goes to handleUploadError, which lets the listener claim the failure or else queues the event in
 * BEvent.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.config.BuildConfig;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeUploader implements Runnable {

    public static final String REALTIME_EVENT_ID = "Event_RealTime";

    private Map<String, String> segmentation;
    private String rawParams;
    private boolean useLogAdapter;


    private String eventId;
    public static final String TOPIC_KEY = "topic";
    /**
     * Static and shared by all instances: every constructor writes it, and buildParamsFromMap can
     * replace it, so an uploader sends whatever value was written last.
     */
    private static String topic = BuildConfig.topic;
    private EventConfig config;


    public RealTimeUploader(String eventId, Map<String, String> segmentation) {
        topic = BuildConfig.topic;
        this.eventId = eventId;
        this.segmentation = segmentation;
    }

    public RealTimeUploader(String eventId, Map<String, String> segmentation, boolean useLogAdapter) {
        topic = BuildConfig.topic;
        this.segmentation = segmentation;
        this.useLogAdapter = useLogAdapter;
        this.eventId = eventId;
    }

    public RealTimeUploader(String eventId, String rawParams) {
        topic = BuildConfig.topic;
        this.eventId = eventId;
        this.rawParams = rawParams;
    }

    /**
     * A null or empty topic falls back to BuildConfig.topic; otherwise the given value is written
     * to the static field.
     */
    public RealTimeUploader(String topic, String eventId, JSONObject o) {
        if (STR.isEmptyNull(topic)) {
            RealTimeUploader.topic = BuildConfig.topic;
        } else {
            this.topic = topic;
        }
        this.eventId = eventId;
        this.object = o;
    }

    private JSONObject object;
    public RealTimeUploader(String topic, String eventId, JSONObject o, boolean useLogAdapter) {
        if (STR.isEmptyNull(topic)) {
            RealTimeUploader.topic = BuildConfig.topic;
        } else {
            this.topic = topic;
        }
        this.eventId = eventId;
        this.object = o;
        this.useLogAdapter = useLogAdapter;
    }

    /**
     * When the config holds fastjson param data, that data becomes params and the map is ignored,
     * including any topic entry. Otherwise entries with a non-empty key and a non-null value are
     * copied; for example {topic=t1, page=home} sets topic to t1 and yields params
     * {"page":"home"}. A JSON failure sends "{}" as data.
     */
    private String buildParamsFromMap(Map<String, String> para) {
        if (config != null && config.getParamData() instanceof JSON) {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            jsonObject.put("params", config.getParamData());
            return jsonObject.toString();
        }
        String ret;
        JSONObject json;
        try {
            json = new JSONObject();
            if (para != null && !para.isEmpty()) {
                for (Map.Entry<String, String> entry : para.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        // a "topic" entry overrides the upload topic instead of becoming a param
                        if (TextUtils.equals(TOPIC_KEY, entry.getKey())) {
                            topic = entry.getValue();
                        } else {
                            json.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
            JSONObject object = new JSONObject();
            object.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            object.put("params", json);
            ret = object.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            ret = "{}";
        }
        return ret;
    }
    private String buildParamsFromString(String data) {
        String strData;
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(eventId)) {
                jsonObject.put("event_id", eventId);
                if (TextUtils.isEmpty(data)) {
                    jsonObject.put("params", "{}");
                } else {
                    jsonObject.put("params", data);
                }
            }

            // params is stored as a string value, so a JSON text in data ends up escaped inside it
            // rather than nested; null or empty data becomes the string "{}".
            JSONObject object = new JSONObject();
            object.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            object.put("params", TextUtils.isEmpty(data) ? "{}" : data);
            strData = object.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            strData = "{}";
        }
        return strData;
    }
    /**
     * Here params is nested as an object, and a null object becomes the string "{}"; no topic
     * entry is looked up on this path.
     */
    private String wrapJsonParams(JSONObject data) {
        String ret;
        try {
            JSONObject object = new JSONObject();
            object.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
            object.put("params", data == null ? "{}" : data);
            ret = object.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            ret = "{}";
        }
        return ret;
    }
    /**
     * Only a config set before run affects the map payload, the logAdapter value and the listener
     * callbacks.
     */
    public void setConfig(EventConfig config) {
        this.config = config;
    }
    protected void notifySuccess() {
        if ((config != null) && (config.getUploadListener() != null)) {
            config.getUploadListener().onSuccess();
        }
    }


    /**
     * Collects user, device, network and app fields for every request, with ts as a string of the
     * current milliseconds; on a JSON failure it returns the empty string, which is still sent as
     * public_params.
     */
    private String buildPublicParams() {
        String ret = "";
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", Account.getInstance().getUserName());
            object.put("device_id", ClientDataUtil.getDeviceId(BEvent.getAppContext()));
            object.put("network", DeviceInfor.getNetAndApnType(BEvent.getAppContext()) + "");
            object.put("channel_id", Device.CUSTOMER_ID);
            object.put("app_platform", "501656");
            object.put("ts", System.currentTimeMillis() + "");
            object.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            object.put("version_code", String.valueOf(150000256));
            object.put("os_ver", DeviceInfor.mAndroidVersion);
            object.put("inner_version", Device.APP_UPDATE_VERSION);
            object.put("app_version", Device.APP_UPDATE_VERSION);
            object.put("os_type", "android");
            object.put("app_package", "com.dj.cihuai");
            object.put("screen_size", ClientDataUtil.getScreenResolution(BEvent.getAppContext()));
            object.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            object.put("oper_sys_rom", DeviceInfor.getRomId());
            object.put("android_id", DeviceInfor.getAndroidId());
            object.put("oaid", DeviceInfor.getOaid());
            ret = object.toString();
        } catch (JSONException e) {
        }
        return ret;
    }


    @Override
    public void run() {
        try {
            int netType = Device.getNetType();
            // A net type of -1 skips the request and goes straight to the failure path.
            if (netType == -1) {
                handleUploadError();
                return;
            }

            HttpRequester requester = new HttpRequester(HttpRequester.METHOD_POST);

            ArrayMap<String, String> params = new ArrayMap<>();
            // The payload source is chosen in the order raw string, JSONObject, then map; a null
            // map still produces data with empty params.
            if (rawParams != null) {
                String strParams = buildParamsFromString(rawParams);
                params.put("data", strParams);
            } else if (object != null) {
                String wrapParams = wrapJsonParams(object);
                params.put("data", wrapParams);
            } else {
                String data = buildParamsFromMap(segmentation);
                params.put("data", data);
            }
            String publicParams = buildPublicParams();
            params.put("public_params", publicParams);
            params.put(TOPIC_KEY, topic);
            params.put("sign_type", "MD5");
            // A non-empty logAdapter from the config wins over the useLogAdapter flag, which sends
            // "A1".
            if (config != null && !TextUtils.isEmpty(config.getLogAdapter())) {
                params.put("logAdapter", String.valueOf(config.getLogAdapter()));
            } else if (useLogAdapter) {
                params.put("logAdapter", "A1");
            }
            // The sign is computed after every other entry is in the map, with TOPIC_KEY passed as
            // the second argument.
            params.put("sign", ClientDataUtil.signParams(params, TOPIC_KEY));
            requester.setParams(params);
            HttpResponse response = requester.execute(URL.URL_REALTIME_BEHAVIOR_UPLOAD);
            // A 200 reply counts as success only when its JSON code is 0; any other code is
            // neither reported as success nor handled as a failure.
            if (null == response || response.statusCode != 200) {
                handleUploadError();
            } else {
                String dat = response.body;
                JSONObject respons = new JSONObject(dat);
                int code = respons.optInt("code", -1);
                if (code == 0) {
                    notifySuccess();
                }
            }
        } catch (IOException e) {
            handleUploadError();
            LOG.E("http", e.getMessage());
        } catch (Exception e) {
            handleUploadError();
        }
    }

    /**
     * If the listener's onFail returns true, the failure counts as handled and nothing is queued.
     * Otherwise the payload is queued through BEvent.addRealtimeFailedEvent, checking map, then
     * JSONObject, then non-empty raw string, which differs from the order in run; an empty raw
     * string is not queued.
     */
    protected void handleUploadError() {
        LOG.d("realtime2 RealTimeUploader onUploadError mSegmentation: " + segmentation + " mConfig: " + config);
        if (config != null && config.getUploadListener() != null) {
            if (config.getUploadListener().onFail()) {
                return;
            }
        }
        if (segmentation != null) {
            BEvent.addRealtimeFailedEvent(eventId, segmentation);
        } else if (object != null) {
            BEvent.addRealtimeFailedEvent(eventId, object.toString());
        } else if (!TextUtils.isEmpty(rawParams)) {
            BEvent.addRealtimeFailedEvent(eventId, rawParams);
        }
    }
}
