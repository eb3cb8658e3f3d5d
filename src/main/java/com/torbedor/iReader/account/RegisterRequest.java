/*
 * Requests an account registration from the server and installs the returned user as the current
 * account. requestRegister throttles calls, builds signed device parameters, adds any cached user
 * name and posts them through an HttpsChannel. Its listener passes a response to
 * handleRegisterResponse, which validates the code and body, lets accountChangeCallback refuse the
 * change, and saves the user through Account. Rejected or unparsable responses and network errors
 * raise retryCount and call requestRegister again; once retryCount has reached three, the callback
 * gets a failure result. Anomalies go out as user_info_lost traces, and elapsed time goes to
 * SensorsDataHelper.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.boxid.BoxIdManager;
import com.dj.cihuai.manager.AttributionReporter;
import com.torbedor.iReader.adThird.AdEntryManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.OpenTFBookHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.sls.tech.HttpTrchTrace;
import com.torbedor.sls.util.NetUtils;

import java.util.Map;

import org.json.JSONObject;

public class RegisterRequest extends BaseAccountHandler {


    /**
     * Time of the last accepted requestRegister call, shared by all instances because it is
     * static.
     */
    private static long lastRequestTime2 = 0;
    /**
     * Minimum gap between accepted calls: 20 * 1000 = 20000 ms.
     */
    private static final int REQUEST_INTERVAL_MS = 20 * 1000;

    /**
     * Compared with MAX_RETRY_COUNT before each retry and sent along with the timing report.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;  // 最多重试 3 次
    /**
     * Start of the first attempt, kept across retries so the reported duration covers every
     * attempt.
     */
    private long requestStartTime = 0;

    private RegisterCallback callback;

    /**
     * Field names read from the registration response JSON.
     */
    class ResponseKeys {

        static final String KEY_CODE = "code";

        static final String KEY_BODY = "body";
        static final String KEY_NAME = "name";
        static final String KEY_REG_TYPE = "regType";
        static final String KEY_IS_NEW_TOURIST = "isNewTourist";
        static final String KEY_NICK = "nick";
        static final String KEY_PHONE = "phone";

        static final String KEY_ZYE_ID = "zyeId";
    }

    /**
     *  解析返回结果
     *
     * @return 是否成功
     */
    private boolean handleRegisterResponse(String result, String requestUrl, Map<String, String> params) {
        try {
            if (PluginRely.isDebuggable()) {
                LOG.E("checkNeedCollectUserInfo", "注册j号： result: " + result);
            }
            JSONObject jObj = new JSONObject(result);

            // responseCode is a field so the listener can hand it to the callback; any non-zero
            // code is traced and rejected.
            responseCode = jObj.getInt(ResponseKeys.KEY_CODE);
            if (responseCode != 0) {
                reportUserInfoError(result, requestUrl, params, "接口响应信息", null);
                return false;
            }

            // getString throws when name or regType is absent, sending control to the catch block;
            // zyeId defaults to "" and isNewTourist to 1.
            JSONObject jUserInfo = jObj.getJSONObject(ResponseKeys.KEY_BODY);
            String userName = jUserInfo.getString(ResponseKeys.KEY_NAME);
            String regType = jUserInfo.getString(ResponseKeys.KEY_REG_TYPE);
            String zyeid = jUserInfo.optString(ResponseKeys.KEY_ZYE_ID, "");
            int isNewTourist = jUserInfo.optInt(ResponseKeys.KEY_IS_NEW_TOURIST, 1);

            if (PluginRely.isDebuggable()) {
                LOG.E("Account", "注册j号： userName: " + userName + ", zyeid="+zyeid);
            }

            // 如果userName 不为空，zyeid为空 调接口上报
            if (!TextUtils.isEmpty(userName) && TextUtils.isEmpty(zyeid)) {
                // The missing zyeId is only traced; registration still continues.
                reportUserInfoError(result, requestUrl, params, "zyeid缺失", null);
            }

            // A callback returning false vetoes the change before anything is saved, so the
            // response counts as rejected and leads to a retry.
            if (accountChangeCallback != null && !accountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                return false;
            }

            // Only user name, regType, zyeId and isNewTourist come from the response; the other
            // arguments are empty or null.
            Account.getInstance().saveUserInfo("", "", null,
                            userName,regType,"","",
                            "", zyeid, isNewTourist);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // 上报 user_info_lost
            if (!NetUtils.INSTANCE.isIntercept(result)) {
                reportUserInfoError(result, requestUrl, params, "解析异常", e);
            }
            return false;
        }
    }

    /**
     * Sends a level-1 user_info_lost trace with the URL, raw response, parameters as JSON and the
     * message, plus the exception's message when one is given.
     */
    private static void reportUserInfoError(String response, String url, Map<String, String> params, String message, Throwable e) {
        new HttpTrchTrace(
                url, response, JSON.toJSONString(params),
                "user_info_lost", 1,
                message + (null != e ? e.getMessage() : "")
        ).report(false);
    }

    class UserKeys {
        //----- 完整的登陆返回字段名 begin -----
        static final String KEY_USER_NAME = "UserName";
        static final String KEY_NICK_NAME = "NickName";
        static final String KEY_RGT = "Rgt"; // 帐号类型
        static final String KEY_STATUS = "Status"; // 状态
        static final String KEY_USER_TOKEN = "UserToken";
        static final String KEY_DATA = "Data";
        static final String KEY_OK = "OK";
        //----- 完整的登陆返回字段名 end -----
        //----- 端内登陆使用的返回字段名 begin -----
        static final String KEY_ZYEID = "zyeid";
        static final String KEY_USER_INFO = "userInfo";
        static final String KEY_PHONE = "phone";
        //----- 端内登陆使用的返回字段名 end -----
    }

    class DeviceParams {
        static final String KEY_IMEI = "imei";
        static final String KEY_DEVICE = "device";
        static final String KEY_CHANNEL_ID = "channelId";
        static final String KEY_VERSION_ID = "versionId";
    }

    /**
     *  注册成功后的上报
     */
    private void onRegisterSuccess() {
        // The flag is cleared before reopening, so the book is reopened once per set flag.
        if (OpenTFBookHelper.needSchemeOpenBookAgain) {
            OpenTFBookHelper.needSchemeOpenBookAgain = false;
            OpenTFBookHelper.getInstance().openTFBookByBookId();
        }

        SensorsDataHelper.flushPendingEvents();

        AdEntryManager.refreshAdState(1);
        AdEntryManager.loadAds();
        new AttributionReporter().upload("usr");
        BoxIdManager.uploadBoxId("获取j号成功");
    }

    private HttpsChannel httpChannel;

    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }

    public void requestRegister() {
        long currentTime = System.currentTimeMillis();
        // Example: an accepted call at 100000 ms blocks one at 115000 ms (gap 15000 < 20000),
        // while one at 121000 ms proceeds. Math.abs also blocks a call when the clock has moved
        // backwards within the window.
        if (Math.abs(currentTime - lastRequestTime2) < REQUEST_INTERVAL_MS) {
            return;
        }
        lastRequestTime2 = currentTime;

        // reset() runs before each attempt, and check() must pass before either event is handled.
        reset();

        if (retryCount == 0) {
            requestStartTime = System.currentTimeMillis();
        }
        final Map<String, String> params = buildRequestParams();
        final String oldUser = UserManager.tryLoadUser();

        if (!TextUtils.isEmpty(oldUser)) {
            LOG.I("缓存帐号:", oldUser);
            // The cached user name is added as pusr after buildRequestParams has already signed
            // the map.
            params.put("pusr", oldUser);
        } else {
            LOG.I("缓存帐号:", "无缓存账号");
        }
        final String requestUrl = URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_REGIST);
        // Each attempt creates a new channel and listener, replacing httpChannel.
        httpChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int channelId, Object param) {
                switch (channelId) {
                    case 5: // 请求返回结果
                        if (!check()) {
                            return;
                        }
                        boolean result = handleRegisterResponse((String) param, requestUrl, params);
                        // onRegisterSuccess runs whenever the account holds a user name, even when
                        // this response was rejected.
                        if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                            RegisterRequest.this.onRegisterSuccess();
                        }
                        if (!result) {
                            // Rejected responses retry while retryCount < 3; after that the
                            // failure is timed and the callback gets the server's responseCode.
                            if (retryCount < MAX_RETRY_COUNT) {
                                retryCount++;
                                requestRegister();
                            } else {
                                SensorsDataHelper.trackRegisterTime(System.currentTimeMillis() - requestStartTime, retryCount, false, "", "Json解析失败");
                                if (callback != null) {
                                    callback.onResult(false, responseCode);
                                }
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onResult(true, responseCode);
                        }
                        // Success timing records the retry count and the saved user name.
                        SensorsDataHelper.trackRegisterTime(System.currentTimeMillis() - requestStartTime, retryCount, true, Account.getInstance().getUserName(), "");
                        break;
                    case 0: // 请求出错
                        if (!check()) {
                            return;
                        }
                        // Network errors use the same retry limit; the final failure also sends a
                        // level-0 trace and passes code -1 to the callback.
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            requestRegister();
                        } else {
                            new HttpTrchTrace(
                                    requestUrl, param.toString(), JSON.toJSONString(params),
                                    "user_info_lost", 0,
                                    "EVENT_ON_ERROR - 重试结束后失败"
                            ).report(false);
                            SensorsDataHelper.trackRegisterTime(System.currentTimeMillis() - requestStartTime, retryCount, false, "", "网络异常");
                            if (callback != null) {
                                callback.onResult(false, -1);
                            }
                        }
                        break;
                }
            }
        });
        // onRequest fires for every attempt, retries included, before the post.
        if (callback != null) {
            callback.onRequest();
        }
        httpChannel.onPost(requestUrl, params);
    }

    /**
     * The four device fields are put first, and addSignatureHash is called once all four are in
     * the map.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put(DeviceParams.KEY_IMEI, DeviceInfor.getIMEI());
        params.put(DeviceParams.KEY_CHANNEL_ID, Device.CUSTOMER_ID);
        params.put(DeviceParams.KEY_VERSION_ID, Device.APP_UPDATE_VERSION);
        params.put(DeviceParams.KEY_DEVICE, DeviceInfor.mModelNumber);

        BaseAccountHandler.addSignatureHash(params);
        return params;
    }
}
