/*
 * Fetches the VIP tag string from the server and hands it to a callback on the UI thread. One
 * HttpChannel is kept per fetcher and reused. A new fetch cancels any request in flight, and
 * cancelRequest drops the channel so the next fetch builds a fresh one. Each failure path, from no
 * network to a bad response, delivers an empty string rather than an error.
 */
package com.torbedor.iReader.privilege;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VipTagFetcher {
    public interface VipTagCallback {
        void onResult(String vipTag);
    }

    private HttpChannel channel;

    private void deliverResult(String result, VipTagCallback callback) {
        // Posted to the UI thread so callers may touch views; a null callback is ignored there.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void fetchVipTag(final VipTagCallback callback) {
        if (NetUtil.isNetInvalid()) {
            deliverResult("", callback);
            return;
        }

        // Cancelling before reissuing leaves only the latest request to reach the listener.
        if (channel != null) {
            channel.cancel();
        }

        // The listener is attached only when the channel is created, so it keeps the callback from
        // that first fetch; a later fetch on the same channel with a different callback still
        // reports to the first one.
        if (channel == null) {
            channel = new HttpChannel();
            channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel con, int what, Object obj) {
                    switch (what) {
                        // request finished
                        case 5:
                            String resultData = (String) obj;
                            if (!STR.isEmptyNull(resultData)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultData);
                                    int code = jsonObject.optInt("code");
                                    // Only code 0 with a non-empty body.tag counts as success;
                                    // anything else, including bad JSON, falls through to the
                                    // empty result below.
                                    if (code == 0) {
                                        JSONObject body = jsonObject.optJSONObject("body");
                                        String vipTag = body == null ? "" : body.optString("tag");
                                        if (!TextUtils.isEmpty(vipTag)){
                                            deliverResult(vipTag, callback);
                                            return;
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            deliverResult("", callback);
                            break;
                        // request failed
                        case 0:
                            deliverResult("", callback);
                            break;
                    }
                }
            });
        }
        channel.getUrlString(URL.appendURLParamNoSign(URL.URL_GET_OPEN_VIP_TAG));
    }

    public void cancelRequest() {
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
    }
}
