package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.Platform.Collection.behavior.repair.ClientDataUtil;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RealTimeUploader;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.iReader.ui.activity.PrivacyDialogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动后的行为跟踪：开一个新会话并上报终端信息；内容曝光/点击事件和进入页面的公共字段。
 */
public class BehaviorTracker {

    /**
     * Called on every start: once privacy is agreed it makes sure collection is set up, starts a
     * new session and sends the clientData record (its "topic" entry picks the upload topic).
     * Without consent nothing is collected.
     */
    public static void startTracking() {
        if (!PrivacyDialogs.isUserAgreedPrivacy()) {
            return;
        }
        CollectionInitializer.init(BEvent.getAppContext());
        ClientDataUtil.generateSessionId(BEvent.getAppContext());
        BEvent.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> clientData = new HashMap<>(ClientDataUtil.buildClientDataMap());
                new RealTimeUploader(RealTimeUploader.REALTIME_EVENT_ID, clientData).run();
            }
        });
    }

    /**
     * 内容（书）的曝光或点击，交给神策事件上报；position 从 0 起。
     */
    public static void trackContentEvent(String eventName, String contentId, String contentName, int position) {
        try {
            JSONObject data = new JSONObject();
            data.put("content_id", contentId);
            data.put("content_name", contentName);
            data.put("position", position);
            MineRely.sensorsTrack(eventName, data);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * 把进入页面的公共字段写进 data（调用方随后自己上报）。
     */
    public static void trackPageEnter(JSONObject data, String pageName, String fromPage) throws JSONException {
        data.put("page", pageName);
        data.put("from_page", fromPage);
    }
}
