/*
 * Signs a user into the account service with credentials from an outside platform and reports the
 * outcome through a LoginListener. login checks the required fields and builds a form in which the
 * bind info JSON is encrypted with a fresh random key, and that key is itself RSA-encrypted. The
 * form is posted over an HttpsChannel whose events arrive in httpListener, and the parsed result
 * goes to onResult. processLoginResult instead takes a JSON result that was already obtained and
 * runs handleLoginResult, which may save the profile into Account. nick, avatar and mergeMe must
 * be set before login, because they are read while the form is built.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DES;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class K12PlatformLogin extends BaseAccountHandler {

    /**
     * Receives the onStart, onFail and onResult callbacks; every call site null-checks it, so
     * while it is unset no outcome is reported.
     */
    public LoginListener listener;
    private HttpsChannel channel;
    private String nick;
    private String avatar;
    private boolean mergeMe;

    /**
     * Keys of the inner bind info JSON that gets encrypted, plus DesKey and Data, the two keys of
     * the wrapper object that carries the encrypted result.
     */
    class LoginParamKeys {
        static final String PKG_NAME        = "pkg_name";
        static final String PLATFORM        = "platform";
        static final String AUTH_MODE       = "auth_mode";
        static final String UID             = "uid";
        static final String AUTH_TOKEN      = "auth_token";
        static final String EXPIRES_IN      = "expires_in";
        static final String NICK            = "nick";
        static final String AVATAR          = "avatar";
        static final String REFRESH_TOKEN   = "refresh_token";
        static final String REFRESH_EXPIRES_IN = "refresh_expires_in";
        static final String DES_KEY         = "DesKey";
        static final String DATA            = "Data";
    }

    /**
     * Form field names of the POST body; bindinfo carries the encrypted wrapper JSON.
     */
    class BindParamKeys {
        static final String BIND_INFO   = "bindinfo";
        static final String IMEI        = "imei";
        static final String VER         = "ver";
        static final String CHANNEL_ID  = "channel_id";
        static final String VERSION_ID  = "version_id";
        static final String DEVICE      = "device";
        static final String USER_NAME   = "user_name";
        static final String IS_BIND_ME  = "is_bindme";
        static final String IS_MERGE_ME = "is_mergeme";
    }

    /**
     * Applies a login result JSON: token becomes the profile's openUid, zyeId is the id passed to
     * saveUserInfo, and usrMsg is parsed into the profile. Returns false when the account check or
     * the change callback blocks the login, or when any exception is thrown; otherwise it returns
     * true, even if nothing was saved.
     */
    private boolean handleLoginResult(JSONObject _json) {
        try {
            String userName = _json.optString("userName");
            String openUid = _json.optString("token");
            String mUid = _json.optString("zyeId");

            // 解析用户信息
            UserProfile profile = new UserProfile();
            String usrMsgStr = _json.optString("usrMsg");
            String regType = _json.optString("regType");
            UserProfile.parseProfile(usrMsgStr, profile);
            profile.openUid = openUid;

            // 检查账号是否发生了改变
            if (!isNormalLogin() && isAccountChanged(userName)) {
                responseCode = -2;
                return false;
            }

            //在账号变更前通知外部
            if (accountChangeCallback != null && isNormalLogin()) {
                // The callback can veto the switch by returning false; responseCode is left
                // unchanged in that case.
                if (!accountChangeCallback.onBeforeAccountChange(
                        Account.getInstance().getUserName(),
                        userName)) {
                    return false;
                }
            }

            // Forget logins, and runs with skipAccountUpdate set, still return true but leave the
            // stored account untouched.
            if (loginType != LoginType.Forget) {
                if (!skipAccountUpdate) { // 保存用户信息
                    Account.getInstance().saveUserInfo(
                            profile, userName,
                            regType, profile.nickname, profile.avatar, "", mUid);
                    Account.getInstance().saveLoginInfo(loginName, loginType);
                    checkAccountState();
                }
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    private OnHttpsEventListener httpListener = new OnHttpsEventListener() {
        @Override
        public void onHttpEvent(int httpEventType, Object obj) {
            // Only event types 0 (error) and 5 (response) are handled; any other type is ignored.
            switch (httpEventType) {
                case 0: // 请求出错
                    LOG.I("LOG", "---HTTP.EVENT_ON_ERROR---");
                    // When check() fails, the listener gets onFail instead of onResult, for errors
                    // and responses alike.
                    if (!check()) {
                        if (listener != null) {
                            listener.onFail();
                        }
                        return;
                    }
                    if (listener != null) {
                        // Transport errors report code -1 with an empty message.
                        listener.onResult(false, -1, "");
                    }
                    break;

                case 5: // 收到响应
                    if (!check()) {
                        if (listener != null) {
                            listener.onFail();
                        }
                        return;
                    }

                    String jsonStr = (String) obj;
                    // Whatever responseCode and errorMessage hold after parseLoginResponse runs is
                    // passed on together with its boolean result.
                    boolean ret = parseLoginResponse(jsonStr);
                    LOG.I("LOG", "Ret:" + ret + " mErrorno:" + responseCode);
                    if (listener != null) {
                        listener.onResult(ret, responseCode, errorMessage);
                    }
                    break;
            }
        }
    };

    /**
     * 执行登陆
     */
    public void loginBasic(String platform, int authMode, String uid, String authToken, String expiresIn) {
        login(platform, authMode, uid, authToken, expiresIn, null, null);
    }

    /**
     * 执行登陆
     */
    public void login(String platform, int authMode, String uid, String authToken, String expiresIn, String refreshToken, String refreshExpiresIn) {
        // platform, uid and authToken are required, while expiresIn and the refresh values may be
        // empty; on failure only onFail fires, never onStart.
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(authToken)) {
            if (listener != null) {
                listener.onFail();
            }
            return;
        }

        reset();

        Map<String, String> params = buildParams(platform, authMode, uid, authToken, expiresIn, refreshToken, refreshExpiresIn);

        // A new channel is made for each call, and all of them report to the same httpListener.
        channel = new HttpsChannel(httpListener);
        if (listener != null) {
            listener.onStart();
        }
        channel.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_K12_PLATFORM_LOGIN), params);
    }

    /**
     * Builds the POST form; if any step throws, it returns null rather than a partly filled map.
     */
    private Map<String, String> buildParams(String platform, int authMode, String uid, String authToken, String expiresIn, String refreshToken, String refreshExpiresIn) {
        Map<String, String> params = new ArrayMap<>();

        try {
            Random rd = new SecureRandom();

            JSONObject bindinfo = new JSONObject();
            bindinfo.put(LoginParamKeys.PKG_NAME, DeviceInfor.getApkPackageName());
            bindinfo.put(LoginParamKeys.PLATFORM, platform);
            bindinfo.put(LoginParamKeys.AUTH_MODE, authMode);
            bindinfo.put(LoginParamKeys.UID, uid);
            bindinfo.put(LoginParamKeys.AUTH_TOKEN, authToken);
            bindinfo.put(LoginParamKeys.EXPIRES_IN, expiresIn);
            // Optional values are added only when non-empty, so an empty nick is treated the same
            // as none.
            if (!TextUtils.isEmpty(nick)) {
                bindinfo.put(LoginParamKeys.NICK, nick);
            }
            if (!TextUtils.isEmpty(avatar)) {
                bindinfo.put(LoginParamKeys.AVATAR, avatar);
            }
            if (!TextUtils.isEmpty(refreshToken)) {
                bindinfo.put(LoginParamKeys.REFRESH_TOKEN, refreshToken);
            }
            if (!TextUtils.isEmpty(refreshExpiresIn)) {
                bindinfo.put(LoginParamKeys.REFRESH_EXPIRES_IN, refreshExpiresIn);
            }

            String strTobeEncrypted = bindinfo.toString();
            // A fresh eight-digit key for each request: nextInt gives 0..89999998, so the key runs
            // from 10000000 (for 0) to 99999998.
            String key = String.valueOf((rd.nextInt(89999999) + 10000000));
            // The key string is RSA-encrypted with the embedded key and sent as DesKey, while the
            // same plain key encrypts the bind info below.
            String desKey = RSA.encrypt(key,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");

            // The JSON is encrypted as UTF-8 bytes and then Base64-encoded so it can travel as a
            // JSON string under Data.
            byte[] encrypted = DES.encryptIPS(strTobeEncrypted.getBytes("UTF-8"), key);
            String dataString = BASE64.encode(encrypted);
            JSONObject jsonForEncrypt = new JSONObject();
            jsonForEncrypt.put(LoginParamKeys.DES_KEY, desKey);
            jsonForEncrypt.put(LoginParamKeys.DATA, dataString);

            params.put(BindParamKeys.BIND_INFO, jsonForEncrypt.toString());
            params.put(BindParamKeys.IMEI, DeviceInfor.getIMEI());
            params.put(BindParamKeys.VER, "1.0");
            params.put(BindParamKeys.CHANNEL_ID, Device.CUSTOMER_ID);
            params.put(BindParamKeys.VERSION_ID, Device.APP_UPDATE_VERSION);
            params.put(BindParamKeys.DEVICE, DeviceInfor.mModelNumber);
            params.put(BindParamKeys.USER_NAME, Account.getInstance().getUserName());
            // is_bindme is always 1, and is_mergeme is present only when mergeMe is true.
            params.put(BindParamKeys.IS_BIND_ME, "1");
            if (mergeMe) {
                params.put(BindParamKeys.IS_MERGE_ME, "1");
            }
            // Called after every field has been put, so it sees the complete form.
            addSignatureHash(params);
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Reports success with the responseCode and errorMessage currently held, without sending any
     * request.
     */
    public void notifySuccess() {
        if (listener != null) {
            listener.onResult(true, responseCode, errorMessage);
        }
    }

    /**
     * 处理已获取的登录结果
     */
    public void processLoginResult(JSONObject json) {
        // Entry point for a result fetched elsewhere: a null JSON gives onFail, otherwise the
        // handleLoginResult outcome goes to onResult.
        if (json == null) {
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        boolean ret = handleLoginResult(json);
        if (listener != null) {
            listener.onResult(ret, responseCode, errorMessage);
        }
    }

    public void setMergeMe(boolean mergeMe) {
        this.mergeMe = mergeMe;
    }
}
