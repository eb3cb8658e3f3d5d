/*
 * Requests the welfare tab's bubble from the server and hands the result to the callback given at
 * construction. fetch starts the HTTP request, the listener turns the channel's events into a
 * parsed bean or null, and deliver posts that value to the UI thread. Each fetch call creates its
 * own channel, so calls share no request state.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Fetches the welfare tab's bubble text; the callback runs on the main thread with the bean, or
 * null when there is none or the request failed.
 */
public class WelfareTabBubbleFetcher {

    private static final String TAG = "WelfareTabBubbleFetcher";
    public static final String URL_WELFARE_BUBBLE = URL.URL_BASE_PHP + "/zyapi/welfare/tabBubble?";

    public interface Callback {
        void onResult(WelfareTabBubbleBean value);
    }

    private final Callback callback;

    public WelfareTabBubbleFetcher(Callback callback) {
        this.callback = callback;
    }

    public void fetch() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                // Event 0 reports null, event 5 carries the response text and is parsed, and other
                // event values deliver nothing.
                if (event == 0) {
                    deliver(null);
                } else if (event == 5) {
                    deliver(parse((String) data));
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_WELFARE_BUBBLE));
    }

    private static WelfareTabBubbleBean parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject body = root.optJSONObject("body");
            // A missing "code" reads as -1, so only an explicit code of 0 together with a "body"
            // object yields a bean.
            if (root.optInt("code", -1) != 0 || body == null) {
                return null;
            }
            // A bean is returned even when desc is empty or endTime has passed; the bean's isValid
            // is what rejects those.
            WelfareTabBubbleBean bean = new WelfareTabBubbleBean();
            bean.desc = body.optString("desc", "");
            bean.type = body.optInt("type");
            bean.endTime = body.optLong("endTime");
            return bean;
        } catch (Exception e) {
            LOG.E(TAG, "parse: " + e.getMessage());
            return null;
        }
    }

    private void deliver(final WelfareTabBubbleBean bean) {
        if (callback == null) {
            return;
        }
        // The callback goes through PluginRely.runOnUiThread, so onResult runs on the UI thread
        // whichever thread the channel reports on.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(bean);
            }
        });
    }
}
