/*
 * Binds an Alipay or WeChat account to the user. authorize picks the platform; Alipay first
 * fetches an auth string from the server, then the third-party SDK is started through
 * AccountAuthorizer, and its result goes to the bind URL, whose reply UserInfoFetcher handles.
 * Failure paths record a tracking event tagged with this instance's position and run the failure
 * runnable. Steps after an Alipay SDK result run at once or wait in a static queue, which is
 * shared by all instances, until both ready flags are true and notifyReady is called.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.account.AccountAuthorizer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ApplicationLifeManager;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.thirdAuthor.AuthCallback;
import com.torbedor.iReader.thirdAuthor.AuthResult;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthBinder {
    private static final String TAG = "AuthorAliPayOrWeiXinUtil";
    /**
     * Sent as the position of every tracking event from this instance; the two-runnable
     * constructor sets it to an empty string.
     */
    private String position;
    /**
     * Shared by all instances. Tasks are added while either flag is false and run in insertion
     * order by flushPending, which empties the list.
     */
    private static List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * successCallback, failureCallback and callback are each optional, and every use checks for
     * null. The third constructor leaves successCallback null, and the first two leave callback
     * null.
     */
    Runnable successCallback;
    Runnable failureCallback;
    Callback callback;

    /**
     * Both start true and nothing in this class sets them false, so runOrQueue queues only while
     * something has cleared one of these public flags.
     */
    public static boolean appReady = true;
    public static boolean authReady = true;
    /**
     * Set by captureResumeActivity; flushPending resets it to empty even when the queue is empty.
     */
    public static String resumeActivityName = "";

    /**
     * 请求授权
     *
     * @param authorPlatform alipay  weixin
     */
    public void authorize(String authorPlatform) {
        // A null or empty platform fails at once without a tracking event. A platform other than
        // alipay or weixin (case-insensitive) does nothing and runs no callback.
        if (TextUtils.isEmpty(authorPlatform)) {
            if (failureCallback != null) {
                failureCallback.run();
            }
            return;
        }
        // WeChat starts the SDK directly with a null auth string, while Alipay first needs the
        // server-issued string.
        if (authorPlatform.equalsIgnoreCase("alipay")) {
            requestAlipayAuthInfo();
        } else if (authorPlatform.equalsIgnoreCase("weixin")) {
            authorizeWithPlatform(authorPlatform, null);
        }
    }


    /**
     * 请求 阿里授权条件
     */
    private void requestAlipayAuthInfo() {
        APP.showProgressDialog("");
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel abs, int event, Object pbj) {
                APP.hideProgressDialog();
                switch (event) {
                    case 0:
                        //返回失败
                        trackBindResult("alipay", false, -1, "请求阿里授权信息失败", false);
                        APP.showToast(APP.getString(R.string.net_error_tips));
                        if (failureCallback != null) {
                            failureCallback.run();
                        }
                        break;
                    case 5:
                        JSONObject jo;
                        try {
                            String result = (String) pbj;
                            jo = new JSONObject(result);
                            int code = jo.optInt("code");
                            JSONObject body = jo.optJSONObject("body");
                            // Proceeds only with code 0, a body and a non-empty authorInfo.
                            // Anything else falls through to the tracked failure below, using the
                            // server's code and msg.
                            if (code == 0 && body != null) {
                                final String authorInfo = body.optString("authorInfo");
                                if (!TextUtils.isEmpty(authorInfo)) {
                                    //调起支付宝
                                    IreaderApplication appInstance = IreaderApplication.getInstance();
                                    // The SDK start is posted to the UI thread, and return skips
                                    // the failure handling below.
                                    appInstance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            authorizeWithPlatform("alipay", authorInfo);
                                        }
                                    });
                                    return;
                                }
                            }
                            trackBindResult("alipay", false, code, jo.optString("msg"), false);
                            showErrorToast(jo);
                            if (failureCallback != null) {
                                failureCallback.run();
                            }
                        } catch (Exception e) {
                            trackBindResult("alipay", false, -1, "请求阿里授权信息，解析信息失败", false);
                            APP.showToast(APP.getString(R.string.net_error_tips));
                            if (failureCallback != null) {
                                failureCallback.run();
                            }
                        }
                        break;
                }
            }
        });
        ch.getUrlString(URL.appendURLParam(URL.URL_GET_ALI_AUTHOR_INFO));
    }

    final void showErrorToast(JSONObject jo) {
        String msg = jo.optString("msg");
        // Falls back to the generic network error text when the reply has no msg or an empty one.
        APP.showToast(TextUtils.isEmpty(msg) ? APP.getString(R.string.net_error_tips) : msg);
    }

    // 未就绪时先缓存，待 notifyReady 时统一执行
    private static void runOrQueue(Runnable runnable) {
        // A null task is dropped rather than queued.
        if (runnable == null) {
            return;
        }
        if (appReady && authReady) {
            runnable.run();
        } else {
            pendingTasks.add(runnable);
        }
    }

    private static void flushPending() {
        resumeActivityName = "";
        if (Util.isEmpty(pendingTasks)) {
            return;
        }
        Iterator<Runnable> iter = pendingTasks.iterator();

        while (iter.hasNext()) {
            Runnable next = iter.next();
            if (next != null) {
                next.run();
            }
            iter.remove();
        }
    }

    public static void notifyReady() {
        // Flushes only when both flags are true. Otherwise the queue is kept until a later call
        // finds them both set.
        if (authReady && appReady) {
            flushPending();
        }
    }

    /**
     * Builds a popup_Toast event. content names the platform, and any value other than alipay
     * counts as WeChat; result is success or fail. On failure err_msg is "code:<code>,msg:<msg>",
     * so alipay with code 3, msg "x" and needPrefix gives "支付宝:code:3,msg:x". JSON errors are
     * printed and swallowed.
     */
    public static void trackBindToast(String authorPlatform, String auth_position, boolean success, int code, String msg, boolean needPrefix) {

        try {
            JSONObject jo = new JSONObject();
            jo.put("block", "toast");
            jo.put("position", auth_position);

            boolean isAplipay = "alipay".equalsIgnoreCase(authorPlatform);
            jo.put("content", isAplipay ? "绑定支付宝红包" : "绑定微信");
            jo.put("result", success ? "success" : "fail");
            if (!success) {
                String inside = "code:" + code + ",msg:" + msg;
                jo.put("err_msg", needPrefix ? (isAplipay ? "支付宝:" : "微信:") + inside : inside);
            }
            MineRely.sensorsTrack("popup_Toast", jo);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    final void trackBindResult(String authorPlatform, boolean success, int code, String msg, boolean needPrefix) {
        trackBindToast(authorPlatform, position, success, code, msg, needPrefix);
    }

    /**
     * 支付宝需等待就绪后执行，其他平台直接执行
     */
    public static void runWhenNotAlipayOrReady(String authorPlatform, Runnable runnable) {
        // A null task is ignored. Only alipay goes through the ready queue; weixin and any other
        // value run immediately on the calling thread.
        if (runnable == null){
            return;
        }
        if ("alipay".equalsIgnoreCase(authorPlatform)) {
            runOrQueue(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 记录当前 resume 的 Activity
     */
    public static void captureResumeActivity() {
        resumeActivityName = ApplicationLifeManager.currentResumeActivityClassName;
    }

    /**
     * 绑定支付宝 微信信息
     */
    private void bindAuthorAccount(String query, String authorPlatform) {
        APP.showProgressDialog("");
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new AuthBinder$UserInfoFetcher(this, authorPlatform));
        ch.getUrlString(URL.appendURLParam(URL.URL_BIND_AUTHOR_INFO) + query);
    }

    /**
     * 调起第三方授权
     */
    private void authorizeWithPlatform(String authorPlatform, String authorZfbInfo) {
        // authorZfbInfo is the server auth string for Alipay and null for WeChat; it is passed to
        // startAuthorize together with the platform.
        AccountAuthorizer mgr = new AccountAuthorizer(null);
        mgr.setAuthType(2);
        mgr.setAuthCallback(new AuthCallback() {
            @Override
            public void onResult(String type, int authorCode, AuthResult result, String msg) {

                // Codes 2 and 3, or a null result, count as failure. They are tracked with
                // needPrefix so err_msg carries the platform name, and the toast and failure
                // runnable may wait in the Alipay queue. Any other code besides 1 with a non-null
                // result does nothing.
                if (authorCode == 2 || authorCode == 3 || result == null) {
                    trackBindResult(type, false, authorCode, msg, true);
                    runWhenNotAlipayOrReady(type, new Runnable() {
                        @Override
                        public void run() {
                            if (type.equalsIgnoreCase("weixin")) {
                                APP.showToast("请授权微信客户端");
                            } else if (type.equalsIgnoreCase("alipay")) {
                                APP.showToast("请授权支付宝客户端");
                            }
                            if (failureCallback != null) {
                                failureCallback.run();
                            }
                        }
                    });
                }
                // Builds the query. For example, weixin gives
                // "&type=weixin&uid=<openId>&code=<accessToken>" with each value URL-encoded; for
                // alipay the accessToken is parsed as a parameter map and only its auth_code is
                // sent.
                if (authorCode == 1) {
                    final StringBuilder builder = new StringBuilder();
                    builder.append("&type=");
                    builder.append(type);
                    if (type.equalsIgnoreCase("weixin"))
                    {
                        builder.append("&uid=");
                        builder.append(Util.urlEncode(result.openId));
                        builder.append("&code=");
                        builder.append(Util.urlEncode(result.accessToken));
                    } else if (type.equalsIgnoreCase("alipay")) {
                        Map<String, String> authResult = GoldUtil.parseParamMap(result.accessToken);
                        builder.append("&code=");
                        builder.append(Util.urlEncode(authResult.get("auth_code")));
                    }
                    // The bind request for Alipay waits until both ready flags are true; WeChat
                    // binds at once.
                    runWhenNotAlipayOrReady(type, new Runnable() {
                        @Override
                        public void run() {
                            bindAuthorAccount(builder.toString(), type);
                        }
                    });
                }
            }
        });
        mgr.startAuthorize(APP.getAppContext(), authorZfbInfo, authorPlatform);
    }

    public AuthBinder(String position, Runnable successCallback, Runnable failureCallback) {
        this.position = position;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    public AuthBinder(Runnable successCallback, Runnable failureCallback) {
        this("", successCallback, failureCallback);
    }

    /**
     * Uses a Callback in place of a success runnable; on success it receives the user id and nick
     * from the bind reply.
     */
    public AuthBinder(String position, Callback callback, Runnable failureCallback) {
        this.position = position;
        this.callback = callback;
        this.failureCallback = failureCallback;
    }

}
