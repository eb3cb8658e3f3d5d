/*
 * Builds signed request parameters for account calls and parses the login response shared by its
 * subclasses. Static helpers put a timestamp into a map, sort the map into one string through
 * Util.getSortedParamStr, and store a hash of that string under the sign key. The variants differ
 * in the hash they use, whether URL query values are signed too, and whether the engine clock
 * replaces the local clock. Each instance keeps a request stamp that it compares with a class-wide
 * stamp, so check passes only for the handler whose reset ran last. parseLoginResponse fills
 * responseCode, errorMessage, pcodeSid, isNewlyBind and mergedFlag, and may then save the account
 * and run checkAccountState.
 */
package com.torbedor.iReader.account;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 基础的账号处理：
 * 1. 签名已经登录态的判断
 */
public abstract class BaseAccountHandler implements ResultCallback {
    public static final String TAG = "AccountHandler";
    /**
     * Uptime of this handler's last reset, compared with lastGlobalRequestTime in check.
     */
    private long lastRequestTime;
    protected int responseCode;
    protected UserProfile userInfo;
    protected boolean mergedFlag;
    protected boolean isNewlyBind;
    protected String newPhone = "";
    // 日志Sid
    protected String pcodeSid;
    protected String errorMessage;
    protected boolean skipAccountUpdate;
    protected IAccountChangeCallback accountChangeCallback;
    protected String loginName; // 输入的登录名
    protected LoginType loginType;
    static final String KEY_TIMESTAMP = "timestamp";
    static final String KEY_SIGN = "sign";
    // 账号切换了
    public static final int ERROR_ACCOUNT_CHANGED = -2;
    public static final int ERROR_INVALID_STATE = -10;
    // 通用错误
    public static final int ERROR_GENERIC = -1;
    // 本地时间与引擎时间允许的最大偏差
    static final long MAX_TIME_DRIFT_MS = 15 * 60 * 1000;
    /**
     * Uptime stamp shared by all handlers and written under the class lock by reset and
     * markGlobalRequestTime. A newer write makes check fail for every handler stamped earlier.
     */
    private static long lastGlobalRequestTime;
    private String getLoginName() {
        // While a phone is being bound, the expected account name is the new phone number.
        // Otherwise it is the current account's user name.
        return loginType == LoginType.NeedBindPhone ? newPhone: Account.getInstance().getUserName();
    }
    /**
     * 添加时间戳并用账号签名
     */
    public static void addSignature(Map<String, String> params) {
        // The timestamp goes in before sorting, so it is part of the signed string and is sent
        // along with the sign.
        params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // 签名
        String paramsStr = Util.getSortedParamStr(params);
        // The sign comes from Account.computeSign here, while addSignatureHash uses Security.hash.
        String sign = Account.getInstance().computeSign(paramsStr);
        params.put(KEY_SIGN, sign);
    }
    /**
     * 同 addSignature
     */
    public static void addSignParams(Map<String, String> params) {
        addSignature(params);
    }
    /**
     * 同 signUrlRequest：url 里的参数和 params 一起签名，时间戳和 sign 放进 params
     */
    public static void appendSignParams(String url, Map<String, String> params) {
        signUrlRequest(url, params);
    }
    /**
     * 通过Url解析参数，计算SIGN串
     */
    public static void signUrlRequest(String url, Map<String, String> header) {
        // Only header receives the timestamp and sign; the url itself is not changed.
        header.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        Map<String, String> params =  parseUrlParams(url);
        // Header entries overwrite URL query values with the same key. For a url carrying
        // timestamp=1, the fresh timestamp is the one that gets signed.
        params.putAll(header);
        // 签名
        String paramsStr = Util.getSortedParamStr(params);
        header.put(KEY_SIGN, Security.hash(paramsStr));
    }
    /**
     * 从Url解析Key，Value
     */
    private static Map<String, String> parseUrlParams(String url) {
        // A null or empty url yields an empty map, so only the header entries are signed.
        if (TextUtils.isEmpty(url))
            return new HashMap<>();
        Uri uri = Uri.parse(url);
        Map<String, String> result = new HashMap<>();
        Set<String> params = uri.getQueryParameterNames();
        if (params != null && !params.isEmpty()) {
            for (String key : params) {
                String value = uri.getQueryParameter(key);
                // Query keys with empty values are left out of the signature. For example, ?a=&b=2
                // contributes only b=2.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                result.put(key, value);
            }
        }
        return result;
    }
    /**
     * H5签名算法
     */
    public static String computeH5Sign(Map<String, String> params) {
        // Returns null for null or empty input and when the sorted string is empty. Unlike the
        // other helpers, it adds no timestamp and writes nothing into params.
        if (params == null || params.isEmpty()) {
            return null;
        }
        String paramsStr = Util.getSortedParamStr(params);
        return TextUtils.isEmpty(paramsStr) ? null : Security.hash2H5(paramsStr);
    }

    public static void addSignatureHash(Map<String, String> params) {
        params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // 签名
        String paramsStr = Util.getSortedParamStr(params);
        params.put(KEY_SIGN, Security.hash(paramsStr));
    }
    public static void checkAccountState() {
        // 检查账号注册
        if (!PrivacyDialogs.isNetWarnShown()) {
            return;
        }

        // A logged-out user gets a registration request, and a logged-in but unbound user gets a
        // zyeid lookup by user name. A user who is logged in and bound needs nothing.
        if (!Account.getInstance().isLoggedIn()) {
            RegisterRequest accRequest = new RegisterRequest();
            accRequest.requestRegister();
        } else if (!Account.getInstance().isBound()) {
            // 如果是已经登录 但是未绑定的用户，查询zyeid
            ZyeidQuery query = new ZyeidQuery();
            query.requestZyeid(Account.getInstance().getUserName());
        }
    }
    public static void markGlobalRequestTime() {
        synchronized (BaseAccountHandler.class) {
            // Moving the global stamp makes check return false for every handler, including the
            // one reset last.
            lastGlobalRequestTime = SystemClock.uptimeMillis();
        }
    }
    /**
     * 本地时间与引擎时间偏差过大时使用引擎时间作为时间戳，再签名
     */
    public static void addServerTimeSign(Map<String, String> params) {
        long timestamp = System.currentTimeMillis();
        long serverTime = core.getTimeStamp();
        long offset = Math.abs(timestamp - serverTime);
        LOG.E("time_stamp" + TAG, "local = " + timestamp + ", server = " + serverTime + ", 求差minus = " + offset);
        LOG.E("time_stamp" + TAG, "local = " + DATE.getDateYMDHMS(timestamp) + ", server = " + DATE.getDateYMDHMS(serverTime));
        // Local time is kept when the engine reports no time (zero or below) or the drift is
        // within 15 minutes. For example, local 1,000,000,000 against server 1,000,600,000 differs
        // by 600,000 ms, so local time is used, while a 20-minute gap switches to server time.
        if (serverTime <= 0 || offset <= MAX_TIME_DRIFT_MS) {
            LOG.E("time_stamp" + TAG, "本地时间正确，使用本地时间：server = " + timestamp);
            params.put(KEY_TIMESTAMP, String.valueOf(timestamp));
        } else {
            LOG.E("time_stamp" + TAG, "本地时间错误，使用引擎时间：server = " + serverTime);
            params.put(KEY_TIMESTAMP, String.valueOf(serverTime));
        }
        // 签名
        String paramsStr = Util.getSortedParamStr(params);
        // The hash covers whichever timestamp was chosen above.
        params.put(KEY_SIGN, Security.hash(paramsStr));
    }

    /**
     * JSON key names read from the login response.
     */
    class LoginKeys {
        static final String PHONE = "phone";
        static final String CODE = "code";// 返回
        static final String NICK = "nick";
        static final String TOKEN = "token";
        static final String NEW_PHONE = "newphone";
        static final String PCODE_SID = "pcode_sid";// 返回
        static final String AVATAR = "avatar";
        static final String MERGED_FLAG = "merged_flag"; // 账户是否合并
        static final String ZYEID = "zyeid"; // zyeid
        static final String IS_NEWLY_BIND = "is_newly_bind"; // 是否是新增绑定手机号
        static final String MSG = "msg";// 返回
        static final String REG_TYPE = "reg_type";// 返回
        static final String BODY = "body";// 返回
        static final String NAME = "name";// 返回
    }

    /**
     * When true, parseLoginResponse still parses and validates the response but saves nothing.
     */
    public void setSkipAccountUpdate(boolean skipAccountUpdate) {
        this.skipAccountUpdate = skipAccountUpdate;
    }

    @Override
    public boolean check() {
        synchronized (BaseAccountHandler.class) {
            // True only while no reset or markGlobalRequestTime has run since this handler's own
            // reset, so a caller can tell whether this handler's request is still the latest one.
            return lastGlobalRequestTime == lastRequestTime;
        }
    }

    @Override
    public void reset() {
        synchronized (BaseAccountHandler.class) {
            // Both stamps take the same value under one lock, so check keeps passing until another
            // reset or mark happens.
            lastRequestTime = SystemClock.uptimeMillis();
            lastGlobalRequestTime = lastRequestTime;
        }
    }
    protected boolean isNormalLogin() {
        // Change-password, bind-phone and need-bind-phone flows are not normal logins. Every other
        // type, including Forget and null, counts as normal.
        return loginType != LoginType.ChangePwd
                && loginType != LoginType.BundPhone
                && loginType != LoginType.NeedBindPhone;
    }
    /**
     * 解析登录的通用的响应, 登录成功, 保存用户信息
     */
    protected boolean parseLoginResponse(String result) {
        // Any JSON error, such as a missing code, msg, body, name or reg_type, ends in the catch
        // and returns false. responseCode and errorMessage may already be set by then.
        try {
            JSONObject json = new JSONObject(result);
            responseCode = json.getInt(LoginKeys.CODE);
            errorMessage = json.getString(LoginKeys.MSG);
            // A nonzero server code returns false before the body is read, leaving responseCode
            // and errorMessage for the caller.
            if (responseCode != 0) {
                return false;
            }
            JSONObject bodyObj = json.getJSONObject(LoginKeys.BODY);
            // 用户名
            String userName = bodyObj.getString(LoginKeys.NAME);
            // 注册方式
            String reg_type = bodyObj.getString(LoginKeys.REG_TYPE);
            // token
            String token = bodyObj.optString(LoginKeys.TOKEN, "");
            // 昵称
            String nick = bodyObj.optString(LoginKeys.NICK, "");
            // 头像链接
            String avatar = bodyObj.optString(LoginKeys.AVATAR, "");
            // zyeid
            String zyeid = bodyObj.optString(LoginKeys.ZYEID, "");
            // 日志Sid
            pcodeSid = bodyObj.optString(LoginKeys.PCODE_SID, null);
            // 是否是新增绑定字段
            isNewlyBind = bodyObj.optBoolean(LoginKeys.IS_NEWLY_BIND, false);

            mergedFlag = bodyObj.optBoolean(LoginKeys.MERGED_FLAG, false);
            // 手机号码
            String phone = bodyObj.optString(LoginKeys.PHONE, "");

            // 用户名不一样, 可能客户端在其他账号操作, 不能改变;
            if (!isNormalLogin() && isAccountChanged(userName)) {
                // In non-normal flows the response must belong to the expected account. A mismatch
                // is reported through responseCode, and nothing is saved.
                responseCode = ERROR_ACCOUNT_CHANGED;
                return false;
            }

            // 让用户判断是否触发登录
            if (accountChangeCallback != null && isNormalLogin()) {
                // In normal logins the callback can veto the switch after seeing the current and
                // incoming user names. A veto returns false while responseCode is still 0.
                if (!accountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                    return false;
                }
            }

            // Forget-password responses and skipAccountUpdate runs save nothing. Otherwise the
            // account is stored and the login type recorded, then checkAccountState may start
            // registration or a zyeid lookup.
            if (loginType != LoginType.Forget && !skipAccountUpdate) {
                Account.getInstance().saveAccount(userInfo, userName, reg_type, nick, avatar, token, zyeid);
                Account.getInstance().saveLoginType(loginName, loginType);
                checkAccountState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        accountChangeCallback = callback;
    }

    /**
     * Compares userName with the name from getLoginName. A null userName counts as changed.
     */
    protected boolean isAccountChanged(String userName) {
        // 用户名字不一样
        return !getLoginName().equals(userName);
    }
}
