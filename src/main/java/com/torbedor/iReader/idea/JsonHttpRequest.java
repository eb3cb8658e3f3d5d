/*
 * Base for requests whose reply is a JSON envelope of code, msg and body. A subclass supplies
 * parseResponse, which turns the body text into T. getUrlString sends a GET or a POST through a
 * new HttpChannel, and the listener sends event 0 to onFail and event 5 to handleResponse. On
 * success, the callback's onSuccess may transform the result, and its return value goes to
 * onComplete. Nothing here moves the callbacks to the UI thread, so they run on the thread the
 * channel's listener uses.
 */
package com.torbedor.iReader.idea;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回 {"code":0,"msg":"","body":...} 的接口请求；body 交给 parseResponse 解析
 */
public abstract class JsonHttpRequest<T> {

    private JsonRequestCallback<T> mCallback;
    private HttpChannel mChannel;

    protected abstract T parseResponse(String response) throws JSONException;

    public void setCallback(JsonRequestCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * @param body 为空时 GET，否则 POST
     */
    public void getUrlString(String url, byte[] body) {
        // Each call creates a new channel. This class has no way to cancel it.
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new AbsHttpChannel.OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
                if (event == 0) {
                    fail(-1, String.valueOf(data));
                } else if (event == 5) {
                    handleResponse(String.valueOf(data));
                }
            }
        });
        if (body == null) {
            mChannel.getUrlString(url);
        } else {
            mChannel.getUrlString(url, body);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleResponse(String response) {
        IdeaResult<T> result = new IdeaResult<>();
        try {
            JSONObject json = new JSONObject(response);
            // A missing code becomes -1 and goes to fail together with the server's msg.
            result.status = json.optInt("code", -1);
            result.message = json.optString("msg");
            if (result.status != 0) {
                fail(result.status, result.message);
                return;
            }
            Object body = json.opt("body");
            // A missing body is passed on as "{}". An object or array body is passed on as its
            // JSON text.
            result.data = parseResponse(body == null ? "{}" : body.toString());
        } catch (JSONException e) {
            // Only JSONException becomes an onFail with status -2. Other exceptions thrown from
            // parseResponse are not caught here.
            fail(-2, e.getMessage());
            return;
        }
        if (mCallback != null) {
            // onSuccess returns a raw IdeaResult, so it may swap in a different result. onComplete
            // gets whatever it returns; the default returns the same object.
            IdeaResult<T> done = mCallback.onSuccess(result);
            mCallback.onComplete(done);
        }
    }

    private void fail(int status, String message) {
        if (mCallback != null) {
            mCallback.onFail(status, message);
        }
    }
}
