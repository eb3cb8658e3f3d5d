/*
 * Requests the surprise red packet data for the signed-in user over HttpChannel, parses the body
 * as a TaskResponse and delivers the outcome to a FetchCallback on the main thread. fetch stores
 * the callback and the channel in fields, builds a signed GET URL and starts the request. The
 * listener routes error events to notifyFailure and data events to parseResponse. Both notify
 * methods read the callback field only when their posted Runnable runs, so cancelRequest also
 * stops results already queued from reaching the caller.
 */
package com.torbedor.iReader.read.task.dialog;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.dj.cihuai.task.TaskResponse;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 惊喜红包数据获取服务
 * 负责从服务器获取弹窗需展示的数据，并通过回调通知调用方
 * 使用方法：
 * SurpriseRedPacketFetcher fetcher = new SurpriseRedPacketFetcher();
 * fetcher.fetch(callback);
 */
public class SurpriseRedPacketFetcher {

    private static final String TAG = "SurpriseRedPacketFetcher";

    /**
     * Replaced on every fetch without cancelling the previous channel.
     */
    private HttpChannel httpChannel;
    private Handler mainHandler;

    /**
     * Overwritten by each fetch, so results from an earlier request that arrive later go to the
     * newest callback.
     */
    private FetchCallback callback;

    public SurpriseRedPacketFetcher() {
        // Bound to the main looper, so callbacks run on the UI thread whatever thread the HTTP
        // events arrive on.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public interface FetchCallback {
        void onSuccess(TaskResponse data);
        void onFail(String errorMsg);
    }

    public void fetch(FetchCallback callback) {

        String usr = PluginRely.getUserName();
        // Without a user name, nothing is sent and the callback is neither stored nor called, so
        // the caller gets no reply at all.
        if (TextUtils.isEmpty(usr)) {
            LOG.D(TAG, "usr 为空， 不请求惊喜红包");
            return;
        }

        this.callback = callback;

        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                // Event 0 is treated as an error and event 5 as arrived data. Other event types
                // are ignored and produce no callback.
                switch (eventType) {
                    case 0:
                        LOG.E(TAG, "请求失败: EVENT_ON_ERROR");
                        notifyFailure("网络请求失败");
                        break;
                    case 5:
                        if (data instanceof String) {
                            String responseBody = (String) data;
                            LOG.D(TAG, "收到响应: " + responseBody);
                            parseResponse(responseBody);
                        } else {
                            notifyFailure("响应数据格式错误");
                        }
                        break;
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("usr", usr);
        String baseUrl = URL.URL_SURPRISE_RED_PACKET_DATA_ACQUISITION;
        String url = PluginRely.appendURLParam(baseUrl);
        // params is signed before the query string is built from it, so anything signUrlRequest
        // adds to the map ends up in the URL.
        BaseAccountHandler.signUrlRequest(url, params);
        url += "&" + QueryStringBuilder.buildQuery(params, "usr");

        // 发送GET请求
        LOG.D(TAG, "开始请求: " + url);
        httpChannel.getUrlString(URL.appendURLParamNoSign(url));
    }

    private void parseResponse(String json) {
        try {
            TaskResponse response = TaskResponse.parse(json);
            
            // Success needs both code 0 and a non-null body; if either check fails, the failure
            // message reports the code and message.
            if (response.code == 0) {
                if (response.body != null) {
                    notifySuccess(response);
                } else {
                    notifyFailure("数据解析失败: code=" + response.code + ", msg=" + response.message);
                }
            } else {
                notifyFailure("数据解析失败: code=" + response.code + ", msg=" + response.message);
            }
        } catch (JSONException e) {
            LOG.E(TAG, "JSON解析失败", e);
            notifyFailure("数据解析失败: " + e.getMessage());
        } catch (Exception e) {
            LOG.E(TAG, "解析失败", e);
            notifyFailure("数据解析失败: " + e.getMessage());
        }
    }

    private void notifySuccess(TaskResponse data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    private void notifyFailure(String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(message);
                }
            }
        });
    }

    /**
     * Clearing the callback after cancelling means results already posted to the main handler are
     * dropped when they run.
     */
    public void cancelRequest() {
        if (httpChannel != null) {
            httpChannel.cancel();
        }
        callback = null;
    }
}
