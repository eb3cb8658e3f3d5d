/*
 * Fetches the reward steps for one task type from the open-book config endpoint and delivers them
 * as a list of ConfigItem to a FetchCallback on the UI thread. fetch builds and signs the request
 * URL, stores the callback in a field, and schedules the HTTP call 500 ms later on
 * APP.getCurrHandler(). The listener walks the response from code to body to the config entry
 * whose task_type matches, then converts that entry's reward_list. Failures go through notifyFail
 * with a negative local code, or with the server's own code and msg when code is non-zero. Because
 * the callback lives in one field, a later fetch replaces it for any responses still pending from
 * earlier calls.
 */
package com.dj.cihuai.gold;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.tools.LOG;
import com.dj.cihuai.event.HttpRequest;
import com.dj.cihuai.pushfrequency.QueryStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取金币任务配置信息
 */
public class TaskConfigFetcher {
    /**
     * Both methods are invoked on the UI thread; only listener events with reqId 0 or 5 lead to a
     * call, and other reqIds produce no callback.
     */
    public interface FetchCallback {
        void onFail(int eCode, String eMsg);

        void onSuccess(List<ConfigItem> result);
    }

    private FetchCallback callback;
    private HttpRequest httpRequest = new HttpRequest();

    private void reportError(String errorDesc, String url, String netResult, Throwable t) {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("net_result", netResult);
        if (t == null) {
            new Exception(errorDesc);
        }
        PluginRely.reportCustomErr(errorDesc, "read_task_status", map);
    }

    /**
     * Reads the callback field when the posted Runnable runs, not when it is posted, so a null
     * field at that moment silently drops the failure.
     */
    private void notifyFail(int eCode, String eMsg) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(eCode, eMsg);
                }
            }
        });
    }


    public void fetch(String tag, final int taskType, FetchCallback callback) {
        this.callback = callback;
        Map<String, String> signParams = new HashMap<>();
        // The same map handed to BaseAccountHandler.signUrlRequest is serialized into the query
        // string afterwards, so whatever entries it holds after that call are sent with the
        // request.
        signParams.put("usr", PluginRely.getUserName());

        // The task type is appended after the box-id parameters; for example taskType 1006 adds
        // &task_type=1006.
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_OPEN_BOOK_CONFIG) + "&task_type=" + taskType;

        BaseAccountHandler.signUrlRequest(url, signParams);
        final String fullUrl = url + "&" + QueryStringBuilder.buildQuery(signParams, "usr");
        LOG.I("Gold2", "fetchurl=" + PluginRely.appendURLParamAndBoxId(fullUrl));
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int reqId, Object event, Object... objs) {
                // reqId 0 is reported as a network failure (-2), and reqId 5 carries the response
                // text in event.
                if (reqId == 0) {
                    notifyFail(-2, "网络异常，稍后重试");
                } else if (reqId == 5) {
                    try {
                        JSONObject jo = new JSONObject(String.valueOf(event));
                        // Defaults to -1 when "code" is absent, so such responses go to the
                        // failure branch with the server msg, which is empty if missing.
                        int code = jo.optInt("code", -1);
                        if (code == 0) {
                            JSONObject body = jo.optJSONObject("body");
                            if (body == null) {
                                notifyFail(-4, "body == null");
                            } else {
                                JSONArray config = body.optJSONArray("config");
                                if (config != null && config.length() != 0) {
                                    int length = config.length();
                                    JSONArray rewardConfig = null;

                                    // The first config entry whose task_type equals the requested
                                    // type is used, and the loop stops there.
                                    for (int i = 0; i < length; ++i) {
                                        JSONObject taskJO = config.optJSONObject(i);
                                        int tt = taskJO.optInt("task_type");
                                        if (tt == taskType) {
                                            rewardConfig = taskJO.optJSONArray("reward_list");
                                            break;
                                        }
                                    }

                                    // -6 covers both no matching entry and a matching entry with a
                                    // missing or empty reward_list; -5 below is for a missing or
                                    // empty config array.
                                    if (rewardConfig == null || rewardConfig.length() == 0) {
                                        notifyFail(-6, "未获取到任务完成状态");
                                    } else {
                                        final List<ConfigItem> result = new ArrayList<>();
                                        int configLen = rewardConfig.length();
                                        for (int i = 0; i < configLen; ++i) {
                                            JSONObject jo2 = rewardConfig.optJSONObject(i);
                                            ConfigItem item = new ConfigItem();
                                            item.setId(jo2.optString("sub_id"));
                                            item.setTime(jo2.optInt("read_time"));
                                            item.setCoin(jo2.optInt("reward_amount"));
                                            int doneStatus = jo2.optInt("done_status");
                                            int rewardStatus = jo2.optInt("reward_status");

                                            // reward_status 2 maps to 1 whatever done_status is;
                                            // done_status 2 with reward_status 1 maps to 2; every
                                            // other pair stays 0, for example done 1 and reward 1.
                                            int status = 0;
                                            if (rewardStatus == 2) {
                                                status = 1;
                                            } else if (doneStatus == 2 && rewardStatus == 1) {
                                                status = 2;
                                            }

                                            item.setStatus(status);

                                            item.setType(jo2.optInt("task_type"));
                                            // Missing stepTime defaults to 30 and missing
                                            // receive_multiple to 1.0.
                                            item.setStepTime(jo2.optInt("stepTime", 30));
                                            item.setReceiveMultiple((float)jo2.optDouble("receive_multiple", 1));

                                            result.add(item);
                                        }

                                        // The result list is built on the listener's thread and
                                        // only handed to the callback once the posted Runnable
                                        // runs on the UI thread.
                                        PluginRely.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (TaskConfigFetcher.this.callback != null) {
                                                    TaskConfigFetcher.this.callback.onSuccess(result);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    notifyFail(-5, "未获取到任务完成状态");
                                }
                            }
                        } else {
                            notifyFail(code, jo.optString("msg"));
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response, such as text that is not valid
                        // JSON, ends as code -3.
                        notifyFail(-3, "服务异常，稍后重试");
                    }
                }
            }
        };
        httpRequest.prepare(null, false);
        // The request goes out 500 ms after fetch returns, through PluginRely.getUrlString with
        // this listener.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(fullUrl), listener, null);
            }
        }, 500);

    }
    /**
     * Delegates to fetch with the fixed task type 1006.
     */
    public void fetchDefaultTaskConfig(String tag, final FetchCallback callback) {
        fetch(tag, 1006, callback);
    }
}
