/*
 * Holds the extra facts of a download task and turns them to and from JSON, which
 * FileDownloadInfor nests in its saved record under "ext". init sets every typed field at once.
 * The free params live in a map read and written by key. toJson and fromJson use the same keys, so
 * a round trip gives back the typed values.
 */
package com.torbedor.iReader.fileDownload;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Extra facts of a file task: the task id, the package and version of an APK, and what to do when
 * it is done (install it, show it in the download list). Plus free key/value params.
 */
public class DownloadExtInfo {

    public String mTaskId;
    public String mPackageName;
    public String mVersionName;
    public int mVersionCode;
    /** the task is the app's own update package */
    public boolean mIsUpdateTask;
    public boolean mInstallOnFinish;
    public boolean mShowInManager;

    private final HashMap<String, String> mParams = new HashMap<>();

    /**
     * Overwrites all seven typed fields and leaves params as they are.
     */
    public void init(String taskId, String packageName, String versionName, int versionCode,
                     boolean isUpdateTask, boolean installOnFinish, boolean showInManager) {
        mTaskId = taskId;
        mPackageName = packageName;
        mVersionName = versionName;
        mVersionCode = versionCode;
        mIsUpdateTask = isUpdateTask;
        mInstallOnFinish = installOnFinish;
        mShowInManager = showInManager;
    }

    /**
     * Same as init, under another name.
     */
    public void setTaskInfo(String taskId, String packageName, String versionName, int versionCode,
                            boolean isUpdateTask, boolean installOnFinish, boolean showInManager) {
        init(taskId, packageName, versionName, versionCode, isUpdateTask, installOnFinish, showInManager);
    }

    /**
     * A key already present gets the new value. get returns null for a key never put.
     */
    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void putParam(String key, String value) {
        put(key, value);
    }

    public String get(String key) {
        return mParams.get(key);
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getVersion() {
        return mVersionCode;
    }

    public boolean isUpdateTask() {
        return mIsUpdateTask;
    }

    /**
     * Params go out as a nested object. Any error while filling is swallowed, so the object may be
     * partial but is never null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("taskId", mTaskId);
            json.put("pkg", mPackageName);
            json.put("versionName", mVersionName);
            json.put("versionCode", mVersionCode);
            json.put("update", mIsUpdateTask);
            json.put("install", mInstallOnFinish);
            json.put("manager", mShowInManager);
            json.put("params", new JSONObject(mParams));
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Null in gives null. Missing strings come back null, the version code as 0 and the flags as
     * false. Param values are read back with optString, so a number stored there returns as its
     * text.
     */
    public static DownloadExtInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DownloadExtInfo ext = new DownloadExtInfo();
        ext.init(json.optString("taskId", null), json.optString("pkg", null), json.optString("versionName", null),
                json.optInt("versionCode"), json.optBoolean("update"), json.optBoolean("install"),
                json.optBoolean("manager"));
        JSONObject params = json.optJSONObject("params");
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ext.put(key, params.optString(key));
            }
        }
        return ext;
    }
}
