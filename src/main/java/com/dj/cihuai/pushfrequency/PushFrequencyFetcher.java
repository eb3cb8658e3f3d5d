/*
 * Fetches and reports the user's push-frequency preference over HTTP and resets the local counters
 * for push prompts. Both network methods put the user name into a parameter map and add signing
 * parameters. They build the query with QueryStringBuilder, which drops "usr" from the query
 * string, then send the request asynchronously through PluginRely.getUrlString. Results arrive in
 * a listener where event 0 is logged as an error and event 5 carries the response text. The stored
 * preference lives under the SPHelper key "PushFrequencyType": a fetch overwrites it, and
 * resetPushLeadState puts it back to "2".
 */
package com.dj.cihuai.pushfrequency;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description : 获取，上报小说用户推送频率
 */
public class PushFrequencyFetcher {

    private static final String TAG = "PushFrequencyFetcher_open_push";

    /**
     * 获取推送频率
     */
    public static void fetchPushFrequency() {
        // Callback for the async request. It writes to SPHelper only when event 5 yields a
        // non-empty body.recommend.
        PluginRely.IPluginHttpListener mPushFrequencyListener = new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int what, Object msgObj, Object... eventParams) {
                switch (what) {
                    case 0: {
                        LOG.D(TAG, "获取推送频率 " + "PluginRely.HTTP_EVENT_ON_ERROR");
                    }
                    break;

                    case 5: {
                        // String.valueOf turns a null msgObj into the text "null", which then
                        // fails JSON parsing and is logged by the catch below.
                        String jsonString = String.valueOf(msgObj);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // optJSONObject returns null when "body" is missing. The following
                            // optString then throws, and that exception is logged and ignored.
                            JSONObject bodyJSONObject = jsonObject.optJSONObject("body");
                            String pushFrequencyType = bodyJSONObject.optString("recommend");

                            // An empty or missing "recommend" leaves the previously stored
                            // frequency unchanged.
                            if (!TextUtils.isEmpty(pushFrequencyType)) {
                                SPHelper.getInstance().setString("PushFrequencyType", pushFrequencyType);

                                LOG.D(TAG, "获取推送频率并保存 " + " recommend = " + pushFrequencyType);
                            }
                        } catch (Exception e) {
                            LOG.D(TAG, "获取推送频率 解析错误 " + "e = " + e.toString());
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        };

        // "usr" is in the map when addSignParam runs, but buildQuery is told to leave it out of
        // the query string.
        Map<String, String> params = new HashMap<String, String>();
        String usr = PluginRely.getUserName();
        params.put("usr", usr);
        PluginRely.addSignParam(params);
        String query = QueryStringBuilder.buildQuery(params, "usr");
        String url = URL.URL_USER_CONFIG + query;
        url = PluginRely.appendURLParam(url);
        LOG.D(TAG, "获取推送频率 " + "url  =  " + url);
        PluginRely.getUrlString(false, url, mPushFrequencyListener, null);
    }

    /**
     * 上报用户推送设置
     *
     * @param pushFrequencyType 推送频率
     */
    public static synchronized void reportPushFrequency(String pushFrequencyType) {
        // A "code" of 0 is logged as success. optInt also returns 0 when "code" is missing, so a
        // response without a code is reported as success too.
        PluginRely.IPluginHttpListener mReportPushFrequencyListener = new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int what, Object msgObj, Object... eventParams) {
                switch (what) {
                    case 0: {
                        LOG.E(TAG, "推送频率上报失败 " + "PluginRely.HTTP_EVENT_ON_ERROR");
                    }
                    break;

                    case 5: {
                        try {
                            // A null msgObj throws here and is caught and logged as a failed
                            // report.
                            JSONObject jsonObject = new JSONObject(msgObj.toString());
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                LOG.E(TAG, "推送频率上报成功");
                            } else {
                                LOG.E(TAG, "推送频率上报失败1 code=" + code);
                            }
                        } catch (Exception e) {
                            LOG.E(TAG, "推送频率上报失败 e = " + e);
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        String usr = PluginRely.getUserName();
        params.put("usr", usr);
        PluginRely.addSignParam(params);
        // "act" and "value" are added after addSignParam has run. If pushFrequencyType is null or
        // empty, buildQuery omits "value" entirely.
        params.put("act", "recommend");
        params.put("value", pushFrequencyType);
        String query = QueryStringBuilder.buildQuery(params, "usr");
        String url = URL.URL_USER_SETTING + query;
        url = PluginRely.appendURLParam(url);
        LOG.E(TAG, "推送频率上报 " + "url = " + url);
        PluginRely.getUrlString(true, url, mReportPushFrequencyListener, null);
    }


    /**
     * 重置三个地方的通知开启提示条件
     * 阅读页、反馈页、用户中心
     */
    public static void resetPushLeadState() {
        // Makes the prompts on the reading page, feedback page and user centre eligible again by
        // zeroing their show counts and timestamps.
        LOG.D(TAG, "重置通知开启提示条件");

        // 通知开启提示条件
        SPHelper.getInstance().setInt("ReadPagePushLeadShowCount", 0);
        SPHelper.getInstance().setInt("FeedbackPagePushLeadShowCount", 0);
        SPHelper.getInstance().setInt("UserCenterPushLeadShowCount", 0);

        // The last-shown times are cleared together with the counts, so neither a count limit nor
        // a time gap still blocks the prompt.
        SPHelper.getInstance().setLong("ReadPagePushLeadShowTime", 0);
        SPHelper.getInstance().setLong("FeedbackPagePushLeadShowTime", 0);
        SPHelper.getInstance().setLong("UserCenterPushLeadShowTime", 0);

        // 默认推送频率为默认频率
        SPHelper.getInstance().setString("PushFrequencyType", "2");

    }


}
