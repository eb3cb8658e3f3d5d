/*
 * Reports a finished task to the reward endpoint and passes the result to a TaskResultCallback on
 * the UI thread. reportTask shows a progress dialog, sets the volatile loading flag and posts a
 * request. handleSuccess and handleFail each hide the dialog, clear the flag and then post the
 * listener call. setParams only stores a key and an extra value that callers read back through the
 * getters; the request does not include them.
 */
package com.torbedor.iReader.read.task;

import com.dj.cihuai.R;
import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报任务完成
 */
public class TaskReportFetcher {
    private TaskResultCallback listener;
    /**
     * Set just before the request is built and cleared in handleSuccess and handleFail; while it
     * is true, reportTask returns without any callback.
     */
    private volatile boolean loading;
    private final String logTag = "coin_TaskReportFetcher";
    private String taskKey;
    private String taskExtra;

    public TaskReportFetcher(TaskResultCallback result){
        listener = result;
    }

    private void handleSuccess(JSONObject jsonObject){
        APP.hideProgressDialog();
        loading = false;
        // Only the listener call is posted to the UI thread; the dialog is hidden and loading is
        // cleared first, on the calling thread.
        PluginRely.runOnUiThread(()->{
            dispatchSuccess(jsonObject);
        });
    }

    private void dispatchSuccess(JSONObject jsonObject){
        if(listener != null){
            listener.onSuccess(jsonObject);
        }
    }

    private void dispatchFail(String msg){
        if(listener != null){
            listener.onFail(msg);
        }
    }

    private void handleFail(String msg){
        APP.hideProgressDialog();
        loading = false;
        PluginRely.runOnUiThread(()->{
            dispatchFail(msg);
        });
    }

    public void setParams(String key,String extra){
        taskKey = key;
        taskExtra = extra;
    }

    /**
     *
     * @param taskType 子任务类型
     * @param receiveIndex 领取序号，小于0时不上报
     */
    public void reportTask(int taskType, int receiveIndex){
        if(loading){
        LOG.APM_I(logTag,"\u5f53\u524d\u6b63\u5728loading\uff0c\u672c\u6b21\u89e6\u53d1fetcher\u4e0d\u6267\u884c");
            return;
        }
        // Without a network the report fails at once through handleFail, which also hides the
        // dialog even though none was shown.
        if(NetUtil.isNetInvalid()){
           handleFail(APP.getString(R.string.video_network_error));
           return;
        }
        try {
            APP.showProgressDialog("");
            loading = true;
            HttpChannel httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int cmd, Object data) {
                    switch (cmd) {
                        // request failed
                        case 0:
                           handleFail(APP.getString(R.string.video_network_error));
                            break;
                        // response received
                        case 5:
                            try {
                                JSONObject jsonObject = new JSONObject(String.valueOf(data));
                                LOG.APM_I(logTag,"\u8fd4\u56de\u5185\u5bb9\uff1a"+jsonObject);
                                // Only code 0 counts as success; a missing code reads as -1 and
                                // fails with the server msg, or with an empty string when msg is
                                // absent.
                                int code = jsonObject.optInt("code",-1);
                                String msg = jsonObject.optString("msg","");
                                if(code == 0){
                                    // optJSONObject returns null when body is missing or is not an
                                    // object, so onSuccess can receive null.
                                    JSONObject body = jsonObject.optJSONObject("body");
                                    handleSuccess(body);
                                } else {
                                   handleFail(msg);
                                }
                            }catch (Exception e){
                                handleFail("");
                            }

                            break;
                    }
                }
            });
            String url = PluginRely.appendURLParamAndBoxId(URL.RECEIVE_TASK_REWARD_URL);
            Map<String, String> cookieMap = new HashMap<>();
            cookieMap.put("usr", PluginRely.getUserName());
            cookieMap.put("task_type", String.valueOf(taskType));
            // Negative indexes are left out: -1 sends only usr and task_type, while 0 sends
            // receive_index=0.
            if(receiveIndex >= 0){
                cookieMap.put("receive_index", String.valueOf(receiveIndex));
            }
            // The task fields go through signUrlRequest with the final url before they are encoded
            // into the POST body.
            BaseAccountHandler.signUrlRequest(url, cookieMap);
            String body = Util.getUrledParamStr(cookieMap, "usr");

            // A second map holding only usr goes through signUrlRequest separately and is appended
            // to the url as its query string, apart from the body fields.
            Map<String, String> cookieMap2 = new HashMap<>();
            cookieMap2.put("usr", PluginRely.getUserName());
            BaseAccountHandler.signUrlRequest(url, cookieMap2);

            url = url + "&" +QueryStringBuilder.buildQuery(cookieMap2, "usr");
            LOG.APM_I(logTag,"\u4e0a\u62a5\u5b8c\u6210\u4efb\u52a1\uff1a"+url);
            httpChannel.getUrlString(url,body.getBytes("UTF-8"));
        }catch (Exception e){
            // Any exception while building or sending the request ends in handleFail with an empty
            // message, which resets loading.
            handleFail("");
        }
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getTaskExtra() {
        return taskExtra;
    }

}
