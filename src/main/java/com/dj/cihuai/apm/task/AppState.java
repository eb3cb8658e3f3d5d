/*
 * Holds process-wide static state for the monitoring code: app context, identifiers, config,
 * lifecycle timestamps, flags and shared JSON parameter objects. The parameter accessors write the
 * current user and device ids from idProvider into the shared objects on every read, so callers
 * get live ids on the same instances rather than copies. Process name, the main-process check and
 * first launch time are computed lazily on first read and cached. putParam writes each key to both
 * commonParams and allParams; only getHeaderParams is synchronized.
 */
package com.dj.cihuai.apm.task;

import android.content.Context;
import android.text.TextUtils;

import com.apm.insight.MonitorCrash;
import com.bytedance.apm.common.utility.ToolUtils;
import com.bytedance.apm.net.DefaultHttpServiceImpl;
import com.bytedance.services.apm.api.IHttpService;
import com.dj.cihuai.storage.monitor.MonitorSettings;
import com.dj.cihuai.traffic.TrafficAppContext;

import apm.device.identity.provider.DefaultIdProvider;
import apm.device.identity.provider.IIdProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppState {
    public static final String CPU = "cpu";
    public static String processName;
    /**
     * Shared report parameters; getCommonParams and putParam mutate this instance in place.
     */
    public static JSONObject commonParams = new JSONObject();
    /**
     * Receives every key written through putParam, but getCommonParams never adds the id fields to
     * it.
     */
    public static JSONObject allParams = new JSONObject();
    public static Map<String, String> headerParams = new HashMap<>();
    /**
     * Read on every getCommonParams and getHeaderParams call, so replacing it changes the ids sent
     * from the next read on.
     */
    public static IIdProvider idProvider = new DefaultIdProvider();
    public static Context context;
    public static String appKey;
    public static ConfigInfo configInfo;

    public static boolean debugMode;

    public static long resumeTime;
    public static long pauseTime;
    public static String sdkVersion;
    /**
     * -1 means not yet recorded; getFirstLaunchTime replaces it with the current time on first
     * call.
     */
    public static long firstLaunchTime = -1;
    public static String versionName;
    public static long lastActiveTime;
    /**
     * Only a true result short-circuits isMainProcess, so a false computed before context was set
     * is recomputed on later calls.
     */
    public static boolean cachedMainProcess;
    public static volatile int monitorStatus = -1;
    public static boolean enabled = true;
    public static String sessionId;
    public static boolean foreground;
    public static String extraTag = "";
    public static MonitorCrash monitorCrash;
    public static boolean configLoaded;
    public static IHttpService httpService = new DefaultHttpServiceImpl();
    public static boolean monitorEnabled = true;
    public static boolean reportEnabled = false;

    public static String getAid() {
        // optString yields "" for a missing key, so the result is never null; a null commonParams
        // also gives "".
        if (commonParams != null && !TextUtils.isEmpty(commonParams.optString("aid"))) {
            return commonParams.optString("aid");
        }
        return "";
    }

    public static void setMonitorStatus(int status) {
        // Status 4 turns monitoring off; any other value, including the -1 default, turns it on.
        if (status == 4){
            monitorEnabled =false;
        }else{
            monitorEnabled =true;
        }

        ((MonitorSettings) null).store.preferences.edit().putInt("monitor_status_value", status).apply();

    }

    public static JSONObject getCommonParams() {
        if (commonParams != null) {
            // Catching Throwable means a failing id provider only prints a stack trace, and the
            // params are still returned, possibly without fresh ids.
            try {
                commonParams.put("user_id",
                        idProvider.getUserId());
                commonParams.put("device_id",
                        idProvider.getDid());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return commonParams;
    }

    /**
     * Synchronized on the AppState class so concurrent callers do not mutate the HashMap at once;
     * note the user id key here is "uid", not "user_id".
     */
    public static synchronized Map<String, String> getHeaderParams() {
        if (headerParams == null) {
            return null;
        }
        headerParams.put("device_id",
                idProvider.getDid());
        headerParams.put("uid",
                idProvider.getUserId());
        return headerParams;
    }

    public static long getFirstLaunchTime() {
        // First call at time T stores T; every later call returns T.
        if (firstLaunchTime == -1) {
            firstLaunchTime = System.currentTimeMillis();
        }
        return firstLaunchTime;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getAppKey() {
        // A null or empty appKey falls back to a built-in default key.
        return TextUtils.isEmpty(appKey) ?"yuNttCSojTyxZods": appKey;
    }

    public static boolean isMainProcess() {
        if (cachedMainProcess) {
            return true;
        }

        String processName = getProcessName();
        // Names containing ":" are Android secondary processes, for example "com.example:push", so
        // the result is false without needing context.
        if (processName != null && processName.contains(":")) {
            cachedMainProcess = false;
        } else {
            // Otherwise main only when the name equals the package name; a null name or null
            // context gives false.
            cachedMainProcess = processName != null &&
                    context != null &&
                    processName.equals(context.getPackageName());
        }
        return cachedMainProcess;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        AppState.debugMode = debugMode;
        // Mirrors the flag into TrafficAppContext so the traffic code sees the same debug setting.
        TrafficAppContext.debugMode = AppState.isDebugMode();
    }

    public static String getProcessName() {

        // A null or empty name triggers the ToolUtils lookup; if that returns empty too, the
        // lookup repeats on the next call.
        if (TextUtils.isEmpty(processName)) {
            processName = ToolUtils.getCurrentProcessName();
        }
        return processName;
    }

    /**
     * Returns false when commonParams is null or put throws JSONException; allParams is written
     * only after commonParams succeeds, and a null allParams does not affect the result.
     */
    public static boolean putParam(String key, String value) {
        if (commonParams == null) {
            return false;
        }
        try {
            commonParams.put(key, value);
            if (allParams != null) {
                allParams.put(key, value);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static Context getContext() {

        return context;
    }

}
