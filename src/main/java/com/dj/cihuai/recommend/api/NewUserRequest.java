/*
 * Requests new-user recommendations. fetch() builds signed query parameters, sends the request
 * through PluginRely, parses the JSON reply and reports the outcome to a CompleteCallback. Each
 * notify helper posts its callback to the UI thread and does nothing when the callback is null.
 * The callback interfaces combine result, success and fail handlers, and fetch() uses only success
 * and fail.
 */
package com.dj.cihuai.recommend.api;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.recommend.bean.RecommendResult;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserRequest {

    public interface ResultCallback<D> {
        void onResult(D data, int code, String msg);
    }

    public interface SuccessCallback<D> {
        void onSuccess(D data);
    }

    public interface FailCallback {
        void onFail(int code, String msg);
    }

    /**
     * Combines the result and success handlers; fetch() does not use this type.
     */
    public interface FullCallback<D> extends ResultCallback<D>, SuccessCallback<D> {

    }

    public interface CompleteCallback<D> extends FailCallback, SuccessCallback<D> {

    }


    /**
     * A null callback is skipped, so fetch(null) still sends the request and discards the outcome.
     */
    private <D> void notifySuccess(final SuccessCallback<D> callback, D data) {
        if (callback != null) {
            PluginRely.runOnUiThread(() -> callback.onSuccess(data));
        }
    }

    private <D> void notifyResult(final ResultCallback<D> callback, D data, int code, String msg) {
        if (callback != null) {
            PluginRely.runOnUiThread(() -> callback.onResult(data, code, msg));
        }
    }

    private void notifyFail(final FailCallback callback, int code, String msg) {
        if (callback != null) {
            PluginRely.runOnUiThread(() -> callback.onFail(code, msg));
        }
    }


    public void fetch(final CompleteCallback<RecommendResult> callback) {

        // 获取参数
        HashMap<String, String> params = new HashMap<>();
        String acc = Account.getInstance().getUserName();
        params.put("usr", acc);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        BaseAccountHandler.addSignatureHash(params);

        String url = URL.URL_NEW_USER + Util.getUrledParamStr(params, "usr");
        url = URL.appendURLParam(url);
        url = PluginRely.appendURLParam(url);

        PluginRely.getUrlString(false, url,
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public void onHttpEvent(int id, Object obj, Object... msg) {
                        // Event 5 is treated as a reply whose obj is JSON text. Event 0 is
                        // reported as a failure with code 0 and obj as the message. Any other id
                        // is dropped without a callback.
                        switch (id) {
                            case 5:
                                String s = String.valueOf(obj);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // A missing or non-numeric code becomes -1 and takes the
                                    // failure path. Example: {"code":0,"body":"{...}"} leads to
                                    // onSuccess, while {"code":3,"msg":"x"} leads to onFail(3,
                                    // "x").
                                    int code = jsonObject.optInt("code", -1);
                                    if (code == 0) {
                                        // The body string is parsed a second time by fastjson into
                                        // RecommendResult; optString gives an empty string when
                                        // body is absent.
                                        String body = jsonObject.optString("body");
                                        RecommendResult bean = JSON.parseObject(body, RecommendResult.class);
                                        notifySuccess(callback, bean);
                                    } else {
                                        notifyFail(callback, code, jsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON is reported as code -1 with
                                    // the parser's message.
                                    notifyFail(callback, -1, e.getMessage());
                                }
                                break;
                            case 0:
                                notifyFail(callback, id, String.valueOf(obj));
                                break;
                            default:
                                break;
                        }
                    }
                }, null);
    }

}
