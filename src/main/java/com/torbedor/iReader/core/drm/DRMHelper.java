package com.torbedor.iReader.core.drm;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * Gets the DRM time stamp from the server. The DRM engine checks protected content against it;
 * the app only hands it over and never makes one itself.
 */
public class DRMHelper {

    public static final String URL_DRM_TIME_STAMP = URL.URL_BASE_PHP + "/zyapi/drm/timestamp";

    private IDRMTimeStampListener listener;

    public void setDRMTimeStampListener(IDRMTimeStampListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the server; the answer {"code":0,"body":{"timestamp":"..."}} gives onComplete, anything
     * else onError. The listener is called on the network thread.
     */
    public void getTimeStamp() {
        PluginRely.getUrlString(false, URL.appendURLParam(URL_DRM_TIME_STAMP), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                IDRMTimeStampListener l = listener;
                if (l == null) {
                    return;
                }
                // 0: 请求失败, 5: 请求完成
                if (event == 0) {
                    l.onError(data == null ? "" : String.valueOf(data));
                    return;
                }
                if (event != 5) {
                    return;
                }
                String content = data == null ? "" : String.valueOf(data);
                try {
                    JSONObject json = new JSONObject(content);
                    JSONObject body = json.optJSONObject("body");
                    String timeStamp = body == null ? null : body.optString("timestamp", null);
                    if (json.optInt("code", -1) == 0 && !TextUtils.isEmpty(timeStamp)) {
                        l.onComplete(timeStamp);
                    } else {
                        l.onError(content);
                    }
                } catch (Exception e) {
                    l.onError(content);
                }
            }
        }, null);
    }
}
