/*
 * Forwards log messages to the APMPlus VLog channel, gated by an initialized flag and an alog
 * switch. A config listener registered in the constructor updates that switch on each refresh. log
 * drops every message until a caller sets initialized to true. In debug mode it also builds a
 * "service: message" line through LogUtils.joinAll.
 */
package com.dj.cihuai.apmlog;

import android.text.TextUtils;

import com.apm.insight.log.ILog;
import com.apm.insight.log.VLog;
import com.bytedance.apm.internal.ApmDelegate;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.services.slardar.config.IConfigManager;
import com.dj.cihuai.apm.task.AppState;
import com.dj.cihuai.config.ConfigListener;
import com.dj.cihuai.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmPlusLogger {


    public static final ApmPlusLogger INSTANCE = new ApmPlusLogger();

    public boolean initialized = false;

    public boolean alogEnabled = Boolean.TRUE;

    /**
     * Runs once, when INSTANCE is created, so the listener is registered before any caller can
     * reach log.
     */
    public ApmPlusLogger() {
        // Result is not used; the call is made for its side effects only.
        ApmDelegate.g.a.c();
        ServiceManager.getService(IConfigManager.class).registerConfigListener(new ConfigListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onRefresh(JSONObject jSONObject, boolean b) {
                // A refresh without a "general" object turns alog off. A "general" object that
                // lacks the key turns it on. For example, {"general":{}} gives true and {} gives
                // false.
                JSONObject general = jSONObject.optJSONObject("general");
                if (general != null) {
                    alogEnabled = general.optBoolean("enable_apmplus_alog", Boolean.TRUE);
                } else {
                    alogEnabled = Boolean.FALSE;
                }
            }
        });
    }

    public void log(String message) {
        try {
            // Empty or null messages are skipped, as are all messages before initialization or
            // while alog is off.
            if (TextUtils.isEmpty(message) || !initialized || !alogEnabled) {
                return;
            }
            ILog apmBase64LogImpl = VLog.getInstance("APMPlus");
            // getInstance may return null, and then only the debug branch runs.
            if (apmBase64LogImpl != null) {
                apmBase64LogImpl.i("APMPlus", message);
            }
            if (AppState.isDebugMode()) {
                // If the message is not JSON, jsonObject stays null and service is empty. For
                // example, "hello" becomes ": hello".
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(message);
                } catch (JSONException ignored) {
                }
                String service = jsonObject != null ? jsonObject.optString("service") : "";
                LogUtils.joinAll(new String[]{service + ": " + message});
            }
        } catch (Throwable ignored) {
        }
    }
}
