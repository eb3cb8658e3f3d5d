package com.dj.cihuai.event;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An http channel that also loads and caches the shelf's sign info (the user's gold info).
 * <p>
 * {@link #execute(String, boolean)} with no url only fires one event to the listener, so the
 * listener can do its own request.
 */
public class HttpRequest extends HttpChannel {

    private static final String TAG = "HttpRequest";

    public interface OnCallBack {
        void onCallBack(SignEvent event);
    }

    private OnHttpEventListener mEventListener;
    private volatile SignEvent mSignEvent;
    private String mUrl;
    private boolean mPost;

    public void setEventListener(OnHttpEventListener listener) {
        mEventListener = listener;
        setOnHttpEventListener(listener);
    }

    /** Cancels what is in flight and keeps the url and method for the next execute. */
    public void prepare(String url, boolean post) {
        cancel();
        mUrl = url;
        mPost = post;
    }

    /** Requests url (a post with an empty body when post is set); with no url the listener gets event 5 at once. */
    public void execute(String url, boolean post) {
        if (url != null) {
            mUrl = url;
            mPost = post;
        }
        if (TextUtils.isEmpty(mUrl)) {
            if (mEventListener != null) {
                mEventListener.onHttpEvent(this, 5, null);
            }
            return;
        }
        if (mPost) {
            getUrlString(mUrl, new byte[0]);
        } else {
            getUrlString(mUrl);
        }
    }

    public SignEvent getSignEvent() {
        return mSignEvent;
    }

    public SignEvent getCache() {
        return mSignEvent;
    }

    /** Loads the sign info on the calling thread; with useCache a cached one is given at once. */
    public void request(final OnCallBack callBack, boolean useCache) {
        loadSignEvent(new WelfareCallback() {
            @Override
            public void onSignEventLoaded(SignEvent signEvent) {
                if (callBack != null) {
                    callBack.onCallBack(signEvent);
                }
            }
        }, useCache);
    }

    public void loadSignEvent(final WelfareCallback callback, boolean useCache) {
        if (useCache && mSignEvent != null) {
            if (callback != null) {
                callback.onSignEventLoaded(mSignEvent);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String url = PluginRely.appendURLParam(URL.URL_GET_USR_GOLD_INFO + Util.getSortedParamStr(params));
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int eventType, Object data) {
                if (eventType == 0) {
                    if (callback != null) {
                        callback.onSignEventLoaded(null);
                    }
                } else if (eventType == 5) {
                    SignEvent event = null;
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        if (json.optInt("code", -1) == 0) {
                            event = SignEvent.parse(json.optJSONObject("body"));
                        }
                    } catch (Exception e) {
                        LOG.E(TAG, "sign info: " + e.getMessage());
                    }
                    if (event != null) {
                        mSignEvent = event;
                    }
                    if (callback != null) {
                        callback.onSignEventLoaded(event);
                    }
                }
            }
        });
        channel.getUrlStringSync(url);
    }
}
