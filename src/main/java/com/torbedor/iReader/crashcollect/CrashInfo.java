/*
 * Holds one crash report as public string fields (the error text plus device, app version,
 * channel, screen and user details) and turns them into a JSONObject with toJson. Callers set the
 * fields directly. Nothing here validates them or fills in defaults.
 */
package com.torbedor.iReader.crashcollect;

import org.json.JSONObject;

public class CrashInfo {

	public String id;
	public String errorMsg;

	public String clientVersion; // 客户端版本
	public String systemVersion; // 系统版本
	public String phoneModel; // 手机型号
	public String otherMsg; // 未知，待定
	public String versionName; // 应用程序包版本名称
	public String packageName; // 包名
	public String versionCode; // 包版本号
	public String crashTime; // 发生崩溃的时间
	public String romName; // ROM的名称
	public String clientSource; // 客户端渠道
	public String channelId; // 渠道号
	public String lcdType;
	public String screenInfo; // 手机屏幕信息
	public String userId;

	/**
	 * Builds a fresh JSONObject on each call under the keys written below. Some keys differ from
	 * the field names, so readers of the JSON must use these keys. A field left null is left out,
	 * since org.json removes a key put with null. Any exception makes the method return null, so
	 * callers must check the result.
	 */
	public JSONObject toJson() {
		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put("id", id);
			jobj.put("errorMsg", errorMsg);
			jobj.put("clientVersion", clientVersion);
			jobj.put("systemVerison", systemVersion);
			jobj.put("phoneModel", phoneModel);
			jobj.put("otherMsg", otherMsg);
			jobj.put("packageName", packageName);
			jobj.put("versionName", versionName);
			jobj.put("versionCode", versionCode);
			jobj.put("crashTime", crashTime);
			jobj.put("romName", romName);
			jobj.put("otherMsg", otherMsg);
			jobj.put("clientSource", clientSource);
			jobj.put("channelId", channelId);
			jobj.put("lcdType", lcdType);
			jobj.put("screenInsh", screenInfo);
			jobj.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
			jobj = null;
		}
		
		return jobj;
	}

}
