/*
 * Answers calls from web-page JavaScript by method name. execute matches the method string, runs
 * the matching private handler and, when that handler returns a JsResult, passes it straight to
 * the JsCallback. The two phone-login handlers return null and hand the callback to a phone-login
 * service, which they get by reflection from the SDK global config, so their answer arrives later
 * through onSuccess or onFail. Share, ucparams and subscribe also look up their collaborators on
 * each call, by reflection or through ServiceRegistry. buildErrorResponse is the shared way to
 * wrap an error message with a status.
 */
package com.elravo.adn.huichuan.js;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.dj.cihuai.util.ChapListCallback;
import com.elravo.adn.base.web.js.jssdk.JsCallback;
import com.elravo.adn.base.web.js.jssdk.JsResult;
import com.elravo.adn.base.web.js.jssdk.JsSdkDispatcher;
import com.elravo.adn.base.web.js.jssdk.handler.JsApiHandler;
import com.elravo.api.ISdkLoginPhone;
import com.elravo.api.ISdkShareNotify;
import com.elravo.api.IUCParamsFetcher;
import com.elravo.baseutil.StringUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.SdkEngine;
import com.elravo.sdk.iso.ReflectInvoker;
import com.elravo.sdk.service.ServiceRegistry;

import org.json.JSONObject;

public class HuichuanJsApiHandler implements JsApiHandler {

    /**
     * Always returns an empty string; results reach the page only through webNativeApiCallback.
     * For example "biz.isSupportUCLink" answers OK with {"result":true} and does no other work,
     * while "biz.triggerSendBottomMarginUpdateEvent" answers OK with an empty body.
     */
    @Override
    public String execute(String method, JSONObject params, int callbackId, String placementId, final JsCallback webNativeApiCallback) {
        RunLog.i("noah_js", "execute method = " + method);
        JsResult response = null;
        if ("biz.share".equals(method)) {
            response = handleShare(params);
        } else if ("base.copyToClipboard".equals(method)) {
            response = handleCopyToClipboard(params);
        } else if ("account.getLoginMaskPhone".equals(method)) {
            response = getLoginMaskPhone(webNativeApiCallback, params);
        } else if ("account.getPhoneLoginToken".equals(method)) {
            response = handleGetPhoneLoginToken(webNativeApiCallback, params);
        } else if ("noah.notifyPhoneCommit".equals(method)) {
            response = handleNotifyPhoneCommit(params);
        } else if ("biz.isSupportUCLink".equals(method)) {
            response = new JsResult(JsResult.Status.OK, "{\"result\":true}");
        } else if ("biz.ucparams".equals(method)) {
            response = getUcParams(params, placementId);
        } else if ("noah.subscribeApp".equals(method)) {
            response = handleSubscribeApp(params);
        } else if ("biz.triggerSendBottomMarginUpdateEvent".equals(method)) {
            response = new JsResult(JsResult.Status.OK, "");
        }

        // Null here means either the method matched nothing, so the page gets no reply, or an
        // async handler will reply later itself; skipping it keeps the callback from firing twice.
        if (response != null) {
            webNativeApiCallback.onResult(response);
        }
        return "";
    }

    @Override
    public boolean tryHandle(String baseUrl, String method, String json) {
        return JsSdkDispatcher.getInstance().dispatch(baseUrl, method, json);
    }

    @Override
    public boolean isSpecialMethod(String method) {
        if ("biz.triggerSendBottomMarginUpdateEvent".equals(method)) {
            return true;
        }
        return false;
    }

    /**
     * Starts an asynchronous fetch of the masked login phone number and returns null so execute
     * sends nothing now. A missing auth_key becomes "" and a missing time_out becomes 0 through
     * optString and optInt. If the callback is null or the global config yields no phone-login
     * service, no request is made and the page gets no reply.
     */
    private JsResult getLoginMaskPhone(final JsCallback webNativeApiCallback, JSONObject params) {
        final String authKey = params.optString("auth_key");
        int timeout = params.optInt("time_out");
        if (webNativeApiCallback != null) {
            // The method name and JVM descriptor locate the getter on the global config; a null
            // result skips the request.
            final ISdkLoginPhone sdkLoginPhone = (ISdkLoginPhone) ReflectInvoker.invokeForObject(SdkEngine.getGlobalConfig(),
                    new Object[0],
                    "com.elravo.api.GlobalConfig",
                    "getSdkLoginPhone",
                    "()Lcom/elravo/api/ISdkLoginPhone;");

            if (sdkLoginPhone != null) {
                ISdkLoginPhone.ISdkLoginPhoneGetCallback callback = new ISdkLoginPhone.ISdkLoginPhoneGetCallback() {
                    @Override
                    public void onSuccess(String phoneNumber, String vendor,
                            String protocolName, String protocolUrl) {
                        // put can throw JSONException, so a failure is still reported as
                        // UNKNOWN_ERROR with the exception message rather than leaving the page
                        // waiting.
                        try {
                            JSONObject result = new JSONObject();
                            result.put("phone_number", phoneNumber);
                            result.put("vendor", vendor);
                            result.put("protocol_name", protocolName);
                            result.put("protocol_url", protocolUrl);
                            RunLog.i("noah_js", "phoneNumber = " + phoneNumber);
                            webNativeApiCallback.onResult(new JsResult(JsResult.Status.OK, result));
                            RunLog.i("noah_js", "handleGetLoginMaskPhone success: " + phoneNumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                            webNativeApiCallback.onResult(buildErrorResponse(JsResult.Status.UNKNOWN_ERROR, e.getMessage()));
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        RunLog.i("noah_js", "handleGetLoginMaskPhone fail: " + errorMsg);
                        webNativeApiCallback.onResult(buildErrorResponse(JsResult.Status.UNKNOWN_ERROR, errorMsg));
                    }
                };
                // The Object array must match the descriptor's order of String, int, callback; the
                // int timeout travels boxed.
                ReflectInvoker.invokeVoid(sdkLoginPhone,
                        new Object[]{authKey, timeout, callback},
                        "com.elravo.api.ISdkLoginPhone",
                        "getLoginPhoneFromApp",
                        "(Ljava/lang/String;ILcom/elravo/api/ISdkLoginPhone$ISdkLoginPhoneGetCallback;)V");
            }
        }
        return null;
    }

    /**
     * Works like getLoginMaskPhone but requests a phone token. It rejects an empty auth_key at
     * once with INVALID_PARAM, before any service lookup, so that error reaches the page
     * synchronously through execute, while later failures come through onFail.
     */
    private JsResult handleGetPhoneLoginToken(final JsCallback webNativeApiCallback, JSONObject params)  {
        final String authKey = params.optString("auth_key");
        int timeout = params.optInt("time_out");
        if (StringUtils.isEmpty(authKey)) {
            return buildErrorResponse(JsResult.Status.INVALID_PARAM, "auth key is empty");
        }

        if (webNativeApiCallback != null) {
            final ISdkLoginPhone sdkLoginPhone = (ISdkLoginPhone) ReflectInvoker.invokeForObject(SdkEngine.getGlobalConfig(),
                                                                                    new Object[0],
                                                                                    "com.elravo.api.GlobalConfig",
                                                                                    "getSdkLoginPhone",
                                                                                    "()Lcom/elravo/api/ISdkLoginPhone;");

            if (sdkLoginPhone != null) {
                ISdkLoginPhone.IPhoneTokenGetCallback callback = new ISdkLoginPhone.IPhoneTokenGetCallback() {
                    @Override
                    public void onSuccess(String vendor,  String phoneToken) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("vendor", vendor);
                            result.put("phone_token", phoneToken);
                            webNativeApiCallback.onResult(new JsResult(JsResult.Status.OK, result));
                            RunLog.i("noah_js", "handleGetLoginMaskPhone success");
                        } catch (Exception e) {
                            e.printStackTrace();
                            webNativeApiCallback.onResult(buildErrorResponse(JsResult.Status.UNKNOWN_ERROR, e.getMessage()));
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        RunLog.i("noah_js", "handleGetPhoneLoginToken fail: " + errorMsg);
                        webNativeApiCallback.onResult(buildErrorResponse(JsResult.Status.UNKNOWN_ERROR, errorMsg));
                    }
                };
                // The callback type in the descriptor differs from the masked-phone request, so
                // each request must pass its own callback interface.
                ReflectInvoker.invokeVoid(sdkLoginPhone,
                        new Object[]{authKey, timeout, callback},
                        "com.elravo.api.ISdkLoginPhone",
                        "getPhoneTokenFromApp",
                        "(Ljava/lang/String;ILcom/elravo/api/ISdkLoginPhone$IPhoneTokenGetCallback;)V");
            }
        }
        return null;
    }

    /**
     * Builds {"error_msg": msg} with the given status. If building the JSON throws, the status is
     * kept with an empty string body. With a null msg, put removes the key instead of storing
     * null, so the object is empty.
     */
    private JsResult buildErrorResponse(JsResult.Status code, String msg) {
        try {
            JSONObject error = new JSONObject();
            error.put("error_msg", msg);
            return new JsResult(code, error);
        } catch (Exception e) {
            e.printStackTrace();
            return new JsResult(code, "");
        }

    }

    /**
     * Answers OK with an empty body whatever the params hold, including null.
     */
    private JsResult handleNotifyPhoneCommit(JSONObject params) {
        if (params != null) {
            params.optBoolean("success");
        }
        return new JsResult(JsResult.Status.OK, "");
    }

    /**
     * Asks the fetcher for a query-style string built from placementId, the page's "params" text
     * and the isHttps flag, then turns it into JSON. Example: "a=1&b=2" becomes {"a":"1","b":"2"}.
     * With no fetcher, or an empty string back, the page still gets OK with {}.
     */
    private JsResult getUcParams(JSONObject params, String placementId) {
        String content = params.optString("params");
        boolean isHttps = params.optBoolean("isHttps");
        JSONObject jsonObject = new JSONObject();
        IUCParamsFetcher ucParamsFetcher = (IUCParamsFetcher) ReflectInvoker.invokeForObject(SdkEngine.getGlobalConfig(),
                                                                                new Object[0],
                                                                                "com.elravo.api.GlobalConfig",
                                                                                "getUCParamsFetcher",
                                                                                "()Lcom/elravo/api/IUCParamsFetcher;");

        if (ucParamsFetcher != null) {
            String ucparams = (String) ReflectInvoker.invokeForString(ucParamsFetcher, new Object[]{placementId, content,
                    isHttps}, "com.elravo.api.IUCParamsFetcher", "getUCParams",
                    "(Ljava/lang/String;Ljava/lang/String;Z)Ljava/lang/String;");
            if (!StringUtils.isEmpty(ucparams)) {
                try {
                    // Only pieces that split on "=" into exactly two parts are kept, so "c", "c="
                    // and "d=x=y" are all dropped; a repeated key keeps its last value, since
                    // putOpt replaces.
                    String[] paramsArray = ucparams.split("&");
                    for (String str : paramsArray) {
                        if (!StringUtils.isEmpty(str)) {
                            String[] entry = str.split("=");
                            if (entry.length == 2) {
                                jsonObject.putOpt(entry[0], entry[1]);
                            }
                        }
                    }
                } catch (Exception e) {
                    return new JsResult(JsResult.Status.UNKNOWN_ERROR, "");
                }
            }
        }

        return new JsResult(JsResult.Status.OK, jsonObject.toString());
    }

    /**
     * Null or empty params give INVALID_PARAM. Otherwise the whole params object goes to the
     * registered subscribe handler; a missing handler and a false return both give UNKNOWN_ERROR
     * with "save local fail".
     */
    private JsResult handleSubscribeApp(JSONObject params) {
        if (params == null || params.length() == 0) {
            return new JsResult(JsResult.Status.INVALID_PARAM, "");
        }
        boolean success = false;
        com.elravo.sdk.business.subscribe.SubscribeHandler subscribeAppHandler = ServiceRegistry.getInstance().getSubscribeHandler();
        if (subscribeAppHandler != null && subscribeAppHandler.onReceiveSubScribeRequest(params)) {
            success = true;
        }
        if (success) {
            return new JsResult(JsResult.Status.OK, "");
        } else {
            return new JsResult(JsResult.Status.UNKNOWN_ERROR, "save local fail");
        }
    }

    /**
     * Copies "text" to the system clipboard and shows a long toast unless "toast" is exactly the
     * string "0"; an absent "toast" reads as "" and so still shows it. Empty or absent text skips
     * both copy and toast. The result is OK in every case, including when setText throws.
     */
    private JsResult handleCopyToClipboard(JSONObject params) {
        String text = "";
        boolean toast = true;
        if (params != null) {
            text = params.optString("text");
            toast = !params.optString("toast").equals("0");
        }
        if (StringUtils.isNotEmpty(text)) {
            // 100 * 1024 = 102400 characters; a 150000-character text keeps only its first 102400
            // characters.
            if (text.length() > 100 * 1024) {
                text = text.substring(0, 100 * 1024);
            }

            Context context = SdkEngine.getApplicationContext();
            if (context != null) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    try {
                        clipboardManager.setText(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (toast) {
                Toast copyToast = Toast.makeText(SdkEngine.getApplicationContext(), "已复制，长按输入框即可粘贴", Toast.LENGTH_LONG);
                ChapListCallback.showToast(copyToast);
            }
        }
        return new JsResult(JsResult.Status.OK, "");
    }

    /**
     * Public and static, so it can be called without a handler instance. Null or empty params give
     * INVALID_PARAM; otherwise the params go unchanged to the share notifier from the global
     * config. OK is returned whether or not a notifier exists.
     */
    public static JsResult handleShare(JSONObject params) {
        if (params == null || params.length() == 0) {
            return new JsResult(JsResult.Status.INVALID_PARAM, "");
        }
        ISdkShareNotify sdkShareNotify = (ISdkShareNotify) ReflectInvoker.invokeForObject(SdkEngine.getGlobalConfig(),
                                                                            new Object[0],
                                                                            "com.elravo.api.GlobalConfig",
                                                                            "getSdkShareNotify",
                                                                            "()Lcom/elravo/api/ISdkShareNotify;");

        if (sdkShareNotify != null) {
            ReflectInvoker.invokeVoid(sdkShareNotify, new Object[]{params}, "com.elravo.api.ISdkShareNotify", "notifyShareWeiXin",
                    "(Lorg/json/JSONObject;)V");
        }
        return new JsResult(JsResult.Status.OK, "");
    }

}
