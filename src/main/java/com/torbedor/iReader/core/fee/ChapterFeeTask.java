/*
 * Asks a fee URL for one chapter over HttpChannel and keeps the download URL the server returns.
 * startRequest records the request, cancels any earlier channel, and sends event 5 answers to
 * onFeeResponse, while event 0 only clears running. A code-0 answer with a non-empty downloadUrl
 * stores it; anything else, including unparsable JSON, clears running.
 */
package com.torbedor.iReader.core.fee;

import android.text.TextUtils;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * 章节收费请求：向收费地址请求章节，服务端答应给下载地址（已购或免费），否则需要付费，任务停在这里。
 */
public class ChapterFeeTask {

    protected String bookId = "";
    protected String chapIds = "";
    protected int type;
    protected int chapterId;
    protected String feeUrl;
    protected String downloadUrl;
    protected boolean running;
    private HttpChannel channel;

    public int getChapterId() {
        return chapterId;
    }

    public String getFeeUrl() {
        return feeUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * 请求收费地址
     */
    public void startRequest(String url, int chapterId, int type) {
        this.feeUrl = url;
        this.chapterId = chapterId;
        this.type = type;
        this.running = true;
        // The earlier channel is cancelled, so only one request per task is live.
        if (channel != null) {
            channel.cancel();
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                if (event == 5) {
                    onFeeResponse((String) data);
                } else if (event == 0) {
                    running = false;
                }
            }
        });
        channel.getUrlString(url);
    }

    /**
     * code 0 且给了下载地址时记下地址；否则是需要付费，任务结束
     */
    protected void onFeeResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject body = json.optJSONObject("body");
            // Example: {"code":0,"body":{"downloadUrl":"u"}} stores "u". Code 0 without a body
            // gives "", so the task stops.
            String url = body == null ? "" : body.optString("downloadUrl", "");
            if (json.optInt("code", -1) == 0 && !TextUtils.isEmpty(url)) {
                downloadUrl = url;
                return;
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        running = false;
    }

    /**
     * The channel is nulled, so a later startRequest does not cancel it a second time.
     */
    public void cancel() {
        running = false;
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
    }
}
