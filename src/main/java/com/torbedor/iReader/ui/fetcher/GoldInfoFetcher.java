/*
 * Requests the user's coin total over HTTP and tells a callback how many coins were added compared
 * with a previous total that the caller passes in. requestGoldInfo builds the query string,
 * replaces any earlier channel and attaches a listener that turns the HTTP events into
 * notifyResult calls. notifyResult posts each result to the UI thread. On success the caller's
 * type is passed back; every failure path reports zero for both coin and type.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldInfoFetcher {
    /**
     * May be null; notifyResult then posts nothing.
     */
    private GoldCallback callback;
    /**
     * Holds the latest request so that the next call can cancel it; one fetcher keeps at most one
     * live channel.
     */
    private HttpChannel channel;

    public interface GoldCallback {
        void onResult(boolean success, int addedCoin, int type);
    }

    public GoldInfoFetcher(GoldCallback cb) {
        callback = cb;
    }

    /**
     * Runs the callback through runOnUiThread, so receivers are called on the UI thread and not on
     * the network callback's thread.
     */
    private void notifyResult(final boolean success, final int coin, final int type) {
        if (callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (callback != null) {
                        callback.onResult(success, coin, type);
                    }
                }
            });
        }
    }

    public void requestGoldInfo(final int type, final int oldGold) {
        // Cancels the previous request before the field is overwritten, since that reference would
        // otherwise be lost.
        if (channel != null) {
            channel.cancel();
        }

        // The entries are collected first, then written out in sorted order after the base
        // gold-info URL, and appendURLParam is applied to the result.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramsMap);
        String url = PluginRely.appendURLParam(URL.URL_GET_USR_GOLD_INFO + Util.getSortedParamStr(paramsMap));
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                switch (eventType) {
                    // Event 0 is turned straight into a failure result.
                    case 0:
                        notifyResult(false, 0, 0);
                        break;
                    // Event 5 carries the response body as a String in data.
                    case 5:
                        String responseText = (String) data;
                        try {
                            JSONObject json = new JSONObject(responseText);
                            if (PluginRely.isDebuggable()) {
                                LOG.D("gold_recon",
                                        "请求结果: " + responseText);
                            }
                            // Success needs code 0 and a body object; a missing code defaults to
                            // -1 and so counts as a failure.
                            if (json.optInt("code", -1) == 0) {
                                JSONObject body = json.optJSONObject("body");
                                if (body != null) {
                                    // A missing total_coin gives 0. For example, total_coin 150
                                    // with oldGold 120 reports 30, and the value can be negative
                                    // if the total has dropped.
                                    int goldNum = body.optInt("total_coin");
                                    notifyResult(true, goldNum - oldGold, type);
                                    // This break is the only way to skip the failure call below,
                                    // so a non-zero code, a missing body and a parse error all end
                                    // in notifyResult(false, 0, 0).
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        notifyResult(false, 0, 0);
                        break;
                }
            }
        });

        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "请求URL: " + url);
        }

        // Sends the request; results arrive only through the listener set above.
        channel.getUrlString(url);
    }
}
