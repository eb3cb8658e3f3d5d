/*
 * Coordinates obtaining a SmAntiFraud device id and posting it to the app's report endpoint.
 * initBoxId checks the privacy consents and runs a BoxIdLoader, whose BoxIdCallback fills the
 * shared static fields boxIdResult, boxLoaded and loadingBoxId. uploadBoxId then posts boxIdResult
 * for the logged-in account, guarded by uploadLock and the uploading and uploaded flags.
 * resetBoxIdState clears those flags to allow a resend when uploaded is false or the last upload
 * is at least 24 hours old. reportBoxIdEvent mirrors each step as an event passed to
 * SensorsDataHelper, but only for a fixed set of customer ids.
 */
package com.dj.cihuai.boxid;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ishumei.util.SMUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BoxIdManager {

    private static final String TAG = "shumei_SMInitManager";
    /**
     * Only BoxIdCallback sets this, after a non-empty success id. Once it is true, tryLoadBoxId
     * and BoxIdLoader do nothing and readDeviceId starts querying the SDK.
     */
    static volatile boolean boxLoaded = false;
    /**
     * Holds the latest value that passed SMUtil.isBoxId, whether it came from a callback or from
     * readDeviceId.
     */
    static volatile String lastBoxId = null;
    /**
     * True while a BoxIdLoader request is pending; it is set under loaderLock and cleared by
     * either callback.
     */
    static volatile boolean loadingBoxId = false;
    static final AtomicInteger callbackCount = new AtomicInteger();
    private static final Object loaderLock = new Object();

    static Object getLoaderLock() {
        return loaderLock;
    }

    public static void resetBoxIdState() {
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // While lastUploadTime is still 0 the elapsed time is huge, so a device that never
                // uploaded also passes the 24-hour test. Either test alone triggers a resend.
                boolean isNotUploadedUntilToday = !uploaded;
                boolean isNotUploadedToday = isMoreThan24Hours(lastUploadTime, System.currentTimeMillis());
                if (isNotUploadedUntilToday || isNotUploadedToday) {
                    // 真正发送失败，或者当天未发送，重置发送状态
                    uploading = false;
                    // Both flags are cleared first, so the upload below is not blocked by a
                    // request still marked in progress.
                    uploaded = false;
                    uploadBoxId("热启动-" + (isNotUploadedUntilToday ? "sendFail" : "isNotToday"));
                }
            }
        });
    }

    // 上报数美id的线程的锁
    private static final Object uploadLock = new Object();

    static Object getUploadLock() {
        return uploadLock;
    }

    private static volatile boolean uploading = false; // 是否正在发送数美id到服务器
    private static volatile boolean uploaded = false; // 数美id是否最近已上报
    private static volatile long lastUploadTime = 0L; // 数美id最后一次上传时间
    private static final String ORGANIZATION = "YOUR_ORGANIZATION"; // 数美的组织id，固定值
    // 数美的公钥
    private static final String PUBLIC_KEY = "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNjA3MDQwMDExWhcNNDIwNjAyMDQwMDExWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCfAWMOXXNKeSCEugkLGaf82AN+OkmwHwA/0Jh7/tlWCLzIVrdXoc6pXR38zADkloo69XHA9DuNoZF+NxXiur7gYVQYM27gdo2Yav53vJoSbPNHo5gVisRdRJiewK3VKHJ2vDtR2zhRNaIVeUUfkFETlys//72WFn4MFcmiUtiEoMA9MB+/EDgAmEsfbaKuuo3UN6IOyj0adC2UEhQoc+IalmYWEQcQ1Bg/xkFBs/h37oCy8oiNOecDqT9EYguqby/mtnWOjqsimiD73524PdYVBaLwo7y5VNUmz8frEnKXaiml8cxPrikXcLnkQCCCp7qUZxmgeDtUgKaoEGNsopCtAgMBAAGjUDBOMB0GA1UdDgQWBBTgJcKu9cVeaRfSjjPDcloXPnXNLTAfBgNVHSMEGDAWgBTgJcKu9cVeaRfSjjPDcloXPnXNLTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBQebeBRfut/cUz2MaIJ6Z56gbH/WCFP/hNb3xkwWKjG1ycIrxauQKy0wOK8ROHUOt43dmtWKn+/sTA4HfHSNzJ/XGjB2lJUWgsejUi3Vr3lOinrlDKRKjLhigcrlUpeqGT1LDWWD2uQlMjiHYBHkEoa/r6EK+++iikMMzhxDtCsb8bQ7zCEpEg8qrZpigq7+3DUgZxyWTf03YYATMpdBsEIIAlBFNqpVeTac60VBD0LVMYfpDe2gPTxvYEq+ySUi+J4X0FoYyauj2/KFfaWPczzecrW4+oTEld497g8I9BfPK98dEzu6wB3zgMU6HNIMwXvlALwuZ33sYnTSmMuOcv";

    public static String getBoxId() {
        return lastBoxId;
    }

    public static boolean isBoxLoaded() {
        return boxLoaded;
    }

    // 如果返回空串，代表拿不到
    public static String getBoxIdForUpload() {
        // readDeviceId yields an empty string until boxLoaded is true, so before loading this
        // method returns an empty string.
        String boxIdNow = readDeviceId();
        // An id longer than 128 characters is reported and replaced by an empty string; for
        // example, a 129-character id returns "".
        if (boxIdNow.length() > 128) {
            reportBoxIdEvent("无法上传数美id", "数美id长度过长: " + boxIdNow);
            return "";
        }
        return boxIdNow;
    }

    /**
     * Holds the id chosen for upload and whether it came from the success callback (true) or the
     * onError fallback (false). fromServer decides whether a successful upload sets uploaded.
     */
    static class BoxIdResult {
        String boxId;
        boolean fromServer;

        public BoxIdResult(String boxId, boolean fromServer) {
            this.boxId = boxId;
            this.fromServer = fromServer;
        }
    }

    /**
     * BoxIdCallback writes this field, and it stays null until either callback produces an id;
     * while it is null, uploads are cancelled.
     */
    static volatile BoxIdResult boxIdResult = null;

    private static final Set<String> allowedCustomerIds = new HashSet<>(Arrays.asList(
            "124302",
            "131131"
    ));

    public static void reportBoxIdEvent(String result, String errMsg) {
        // When Device.CUSTOMER_ID is not in allowedCustomerIds, the call does nothing.
        if (!allowedCustomerIds.contains(Device.CUSTOMER_ID)) {
            return;
        }
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("block", "dev");
                    obj.put("position", "客户端");
                    obj.put("content", "数美id上报");
                    obj.put("result", result);
                    // err_msg is omitted when empty, as for the start event sent by BoxIdLoader.
                    if (!TextUtils.isEmpty(errMsg)) {
                        obj.put("err_msg", errMsg);
                    }
                    SensorsDataHelper.trackEvent2("dev_receive", obj);
                } catch (Throwable ignore) {
                }
            }
        });
    }

    /**
     * 判断两个时间戳之间是否超过24小时
     *
     * @param timestamp1 时间戳1（毫秒）
     * @param timestamp2 时间戳2（毫秒）
     * @return 是否超过24小时
     */
    public static boolean isMoreThan24Hours(long timestamp1, long timestamp2) {
        // The absolute value makes argument order irrelevant; identical timestamps give 0 and
        // return false.
        long diffInMillis = Math.abs(timestamp2 - timestamp1);
        if (diffInMillis > 0) {
            // 计算时间差（转换为小时）
            long diffInHours = diffInMillis / (60 * 60 * 1000);
            LOG.E(TAG, "isDifferenceMoreThan24H: " + "diffInMillis : " + diffInMillis + " ," + "diffInHours: " + diffInHours);
            // Integer division truncates: 86,399,999 ms is 23 hours and gives false, while
            // 86,400,000 ms is 24 hours and gives true.
            return diffInHours >= 24;
        }
        return false;
    }

    public static String readDeviceId() {
        String boxData = "";
        if (boxLoaded) {
            boxData = SmAntiFraud.getDeviceId();
            // Only ids accepted by SMUtil.isBoxId update lastBoxId; any other data is still
            // returned to the caller.
            if (SMUtil.INSTANCE.isBoxId(boxData)) {
                lastBoxId = boxData;
                LOG.I(TAG, "getBoxId：" + "sLastId : " + lastBoxId);
            } else {
                LOG.I(TAG, "getBoxId：" + "boxData : " + boxData);
            }
        }
        return boxData;
    }

    public static void uploadBoxId(String from) {
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Serialises upload attempts, so the check of uploading and uploaded and the
                // setting of uploading below happen as one step.
                synchronized (BoxIdManager.getUploadLock()) {
                    String userName = Account.getInstance().getUserName();
                    LOG.I(TAG, "sendBoxId_userName: " + userName);
                    if (TextUtils.isEmpty(userName)) {
                        LOG.I(TAG, "sendBoxId cancel: 无账号");
                        reportBoxIdEvent("无法上传数美id", "无账号-" + from);
                        return;
                    }
                    // The field is read once into a local, so a callback replacing boxIdResult
                    // mid-upload does not change the id sent or its fromServer flag.
                    BoxIdResult result = boxIdResult;
                    if (result == null) {
                        LOG.I(TAG, "sendBoxId cancel: 无数美id");
                        reportBoxIdEvent("无法上传数美id", "无数美id");
                        return;
                    }
                    LOG.I(TAG, "sendBoxId_smboxid: " + result.boxId);
                    // An in-flight or already successful upload cancels this one; resetBoxIdState
                    // clears both flags to allow another.
                    if (uploading || uploaded) {
                        LOG.I(TAG, "sendBoxId_cancel: " + uploading + ", " + uploaded);
                        return;
                    }

                    uploading = true;

                    HttpChannel httpChannel = new HttpChannel();
                    Map<String, String> reportParam = new HashMap<>();
                    reportParam.put("usr", userName);
                    PluginRely.addSignParam(reportParam);
                    // The account name and the signature parameters added by PluginRely form the
                    // query string of the report URL, while the id itself travels in the POST
                    // body.
                    String GET_USER_TYPE_PARAM = QueryStringBuilder.buildQuery(reportParam, "user");

                    String url = URL.URL_SM_REPORT + "?" + GET_USER_TYPE_PARAM;
                    url = URL.appendURLParam(url);
                    LOG.I(TAG, "sendBoxId_开始上传数美id: " + from);
                    String postData = "smboxid=" + URLEncoder.encode(result.boxId);
                    httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                        @Override
                        public void onHttpEvent(AbsHttpChannel httpChannel, int msgType, Object obj) {
                            switch (msgType) {
                                // This branch logs a failure and clears only uploading, so a later
                                // call may retry while uploaded keeps its value.
                                case 0:
                                    LOG.W(TAG, "sendBoxId_fail: " + obj);
                                    uploading = false;
                                    reportBoxIdEvent("上传数美id失败", String.valueOf(obj));
                                    break;
                                case 5:
                                    LOG.I(TAG, "sendBoxId_success: " + obj);
                                    try {
                                        JSONObject respObj = new JSONObject(String.valueOf(obj));
                                        // A missing code falls back to -10101, which is handled
                                        // like any non-zero code: uploaded and lastUploadTime stay
                                        // unchanged.
                                        int code = respObj.optInt("code", -10101);
                                        if (code == 0) {
                                            // A successful upload of a locally cached id, where
                                            // fromServer is false, leaves uploaded false, so that
                                            // id can be sent again later.
                                            uploaded = result.fromServer;
                                            lastUploadTime = System.currentTimeMillis();
                                            reportBoxIdEvent("上传数美id成功", "");
                                        }
                                    } catch (Throwable ignore) {
                                    }
                                    // uploading is cleared after parsing whatever the outcome,
                                    // including a parse exception.
                                    uploading = false;
                                    // Any response that leaves uploaded false is reported as a
                                    // failure event, including code 0 with a local id.
                                    if (!uploaded) {
                                        reportBoxIdEvent("上传数美id失败", String.valueOf(obj));
                                    }
                                    break;
                            }
                        }
                    });
                    LOG.I(TAG, "sendBoxId_开始上传数美id: " + from);
                    try {
                        // If getUrlString throws, the exception is swallowed and the start event
                        // below is not reported.
                        httpChannel.getUrlString(url, postData.getBytes("UTF-8"));
                        reportBoxIdEvent("开始上传数美id", from);
                    } catch (Throwable ignore) {
                    }
                }
            }
        });
    }

    public static void initBoxId(Context context) {
        LOG.I(TAG, "init");
        tryLoadBoxId(context);
    }

    private static void tryLoadBoxId(Context context) {
        LOG.I(TAG, "tryLoadBoxId");
        // This is a cheap early exit; BoxIdLoader repeats the check under the lock because loading
        // may finish in between.
        if (boxLoaded) {
            LOG.I(TAG, "tryLoadBoxId cancel: loadBoxSuccess");
            return;
        }
        // Both consents, network warning shown and privacy accepted, are required before the SDK
        // is created, and each refusal is reported with its own reason.
        if (!PrivacyDialogs.isNetWarnShown()) {
            LOG.I(TAG, "tryLoadBoxId cancel: isAllowNetConnect nooo");
            reportBoxIdEvent("无法请求数美", "未同意联网");
            return;
        }
        if (!PrivacyDialogs.isUserAgreedPrivacy()) {
            LOG.I(TAG, "tryLoadBoxId cancel: isAllowPrivacyAndAgreement nooo");
            reportBoxIdEvent("无法请求数美", "未同意隐私");
            return;
        }
        Runnable loader = new BoxIdLoader(context);
        // 主线程上转到后台线程执行，否则直接在当前线程执行
        if (Looper.getMainLooper() == Looper.myLooper()) {
            BackgroundTaskExecutor.execute(loader);
        } else {
            // Off the main thread the loader runs synchronously, so this call returns only after
            // create() has returned or thrown.
            loader.run();
        }
    }

}
