/*
 * Builds a URL-encoded form body from a string map and passes its UTF-8 bytes to the inherited
 * getUrlString. The constructor puts an adapter in front of the caller's OnHttpsEventListener, so
 * callbacks from the base channel reach it as plain (event, data) pairs.
 */
package com.torbedor.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST 通道，结果以 OnHttpsEventListener 回调：0 出错，5 返回字符串。
 */
public abstract class AbsHttpsChannel extends HttpChannel {

    public AbsHttpsChannel(final OnHttpsEventListener listener) {
        // The adapter drops the channel argument, because OnHttpsEventListener takes only the
        // event and its data.
        setOnHttpEventListener(new AbsHttpChannel.OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                // A null listener is allowed; events are then dropped.
                if (listener != null) {
                    listener.onHttpEvent(event, data);
                }
            }
        });
    }

    /** 以 application/x-www-form-urlencoded 提交 params */
    public void onPost(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key are skipped, and a null value is sent as empty, so
                // {a=null, b=1} gives "a=&b=1".
                if (e.getKey() == null) {
                    continue;
                }
                // Puts '&' only between pairs, so an empty or null map posts an empty body.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
            }
        }
        try {
            getUrlString(url, sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only guards the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw text if the charset is refused.
            return s;
        }
    }
}
