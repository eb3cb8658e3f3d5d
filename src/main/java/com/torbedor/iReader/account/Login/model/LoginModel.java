/*
 * Runs the requests behind the phone login pages: sending the SMS code, phone plus code login
 * (also used for forgotten and changed passwords), phone binding and third-party login. Each
 * request takes a new value of requestSerial. Its reply is posted to the main thread and dropped
 * there if the serial has moved on, so only the latest request or a non-cancelled one reaches the
 * page. Successful code requests and logins leave phone and pcodeSid on the model for the
 * set-password step. Results fan out to whichever of the six optional callbacks the page has set;
 * null callbacks are skipped.
 */
package com.torbedor.iReader.account.Login.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountAuthorizer;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.BindPhoneRequest;
import com.torbedor.iReader.account.K12PlatformLogin;
import com.torbedor.iReader.account.LoginListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.thirdAuthor.AuthCallback;
import com.torbedor.iReader.thirdAuthor.AuthResult;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页的业务：请求短信验证码、手机号+验证码登录（也用于忘记密码、改密码、校验账号）、绑定手机、第三方登录。
 * 结果交给页面设置的回调，在主线程回调。
 */
public class LoginModel {

    /** 发送短信验证码 */
    private static final String URL_PCODE = URL.URL_BASE_PHP + "/zyapi/account/k12/pcode";
    /** 手机号 + 验证码登录 */
    private static final String URL_LOGIN = URL.URL_BASE_PHP + "/zyapi/account/k12/login";

    /**
     * SharedPreferences key written by updateState.
     */
    private static final String KEY_LOGIN_STATE = "account_login_state";

    /** 当前的登录场景（1：设置密码页） */
    private static int loginScene;

    /** 登录进度 */
    public interface ChapListCallback {
        default void showLoadingDialog() {
        }

        default void hideLoadingDialog() {
        }
    }

    /** 验证码 */
    public interface VerifyCodeCallback {
        void onGetCodeClicked();

        void onGetCodeError(String msg);

        void onVerifyCodeSent(int code);
    }

    /** 登录结果（页面显示用） */
    public interface LoginStateCallback {
        void onLoginResult(boolean success, boolean exceedLimit, String msg);
    }

    /** 忘记密码页的界面 */
    public interface UiCallback {
        void onAccountChanged(String accountString);

        void onOpenSetPassword(boolean visiable);

        void onFinishFragment(boolean sendCancel);

        void onSubmitEnabled(boolean enabled, boolean btnStyle, String text);

        void onShowProgress(String arg);

        void onHideProgress();
    }

    /** 忘记密码页的错误 */
    public interface ErrorCallback {
        void onLoginFailed(int code);

        void onLoginRedirect(int errorCode, String method, String loginInfo);

        void onLoginCancelled();
    }

    private final Activity activity;
    /**
     * Bound to the main looper so every network and authorization reply is handled, and every
     * callback fires, on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ChapListCallback chapListCallback;
    private LoginListener loginListener;
    private VerifyCodeCallback verifyCodeCallback;
    private LoginStateCallback loginStateCallback;
    private UiCallback uiCallback;
    private ErrorCallback errorCallback;

    /** 2：改密码，4：绑定手机 */
    private int state;
    private int uiStatus;
    private boolean fromBindPhone;

    /** 输入的手机号 */
    private String phone = "";
    /** 服务端给的验证码会话号，设置密码时带上 */
    private String pcodeSid = "";

    /** 每次请求加一，过期请求的应答丢掉 */
    private int requestSerial;
    /**
     * Kept so cancel can abort an in-flight code request; login requests are not held here.
     */
    private HttpsChannel pcodeChannel;
    /**
     * Latest phone login request; replaced on each login call.
     */
    private LoginRequest loginRequest;

    public LoginModel(Activity activity) {
        this.activity = activity;
    }

    /*---------------------------------- 回调 ----------------------------------*/

    public void setLoginCallback(ChapListCallback callback) {
        // Writes the same field as setChapListCallback, so whichever setter runs last wins.
        chapListCallback = callback;
    }

    public void setChapListCallback(ChapListCallback callback) {
        chapListCallback = callback;
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void setVerifyCodeCallback(VerifyCodeCallback callback) {
        verifyCodeCallback = callback;
    }

    public void setLoginStateCallback(LoginStateCallback callback) {
        loginStateCallback = callback;
    }

    public void setUiCallback(UiCallback callback) {
        uiCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    /*---------------------------------- 状态 ----------------------------------*/

    public void setState(int state) {
        this.state = state;
    }

    public void setUiStatus(int status) {
        uiStatus = status;
    }

    public void setFromBindPhone(boolean fromBindPhone) {
        this.fromBindPhone = fromBindPhone;
    }

    public String getPhone() {
        return phone;
    }

    /** 验证码会话号（设置密码用） */
    public String getLoginName() {
        return pcodeSid;
    }

    public String getAccountInfo() {
        // Returns the same value as getLoginName.
        return pcodeSid;
    }

    /** 记下账号状态（2：已设置密码） */
    public static void updateState(int state) {
        // Stored globally, not on this instance.
        SPHelper.getInstance().setInt(KEY_LOGIN_STATE, state);
    }

    public static void setLoginScene(int scene) {
        loginScene = scene;
    }

    /** 协议和隐私政策入口只对登录用户显示 */
    public static boolean shouldShowAgreements() {
        // Reads the account's current state on each call, so the answer changes right after login
        // or logout.
        return Account.getInstance().isLogin();
    }

    public static boolean shouldHideAgreements() {
        return !shouldShowAgreements();
    }

    /**
     * 取消进行中的请求，应答到达后丢掉
     */
    public void cancel() {
        // Bumping the serial makes every pending reply fail its serial check. Login and bind
        // requests keep running, but their results are discarded.
        requestSerial++;
        BaseAccountHandler.markGlobalRequestTime();
        if (pcodeChannel != null) {
            pcodeChannel.cancel();
            pcodeChannel = null;
        }
        // Progress is hidden here because the discarded reply will not hide it.
        hideProgress();
        if (errorCallback != null) {
            errorCallback.onLoginCancelled();
        }
    }

    /*---------------------------------- 验证码 ----------------------------------*/

    /**
     * 请求短信验证码
     *
     * @param phoneNumber      手机号
     * @param verificationType 验证码类型
     * @param loginFor         用途：1 登录/改密码，2 原手机，3 新手机，4 绑定
     */
    public void requestVerifyCode(String phoneNumber, int verificationType, String loginFor) {
        // The page is told before the request starts, so it can lock the button or begin its
        // countdown.
        if (verifyCodeCallback != null) {
            verifyCodeCallback.onGetCodeClicked();
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("type", String.valueOf(verificationType));
        sendPcode(phoneNumber, loginFor, params);
    }

    /**
     * 忘记密码页：给手机号发验证码
     */
    public void loginWithPhone(String phoneNumber, int areaCode, String loginFor) {
        // Same request as requestVerifyCode, but it sends an areaCode parameter instead of a type,
        // and it does not notify verifyCodeCallback that the button was clicked.
        Map<String, String> params = new ArrayMap<>();
        params.put("areaCode", String.valueOf(areaCode));
        sendPcode(phoneNumber, loginFor, params);
    }

    private void sendPcode(final String phoneNumber, String loginFor, Map<String, String> params) {
        // A null phone becomes "" both in the request and in the phone reported back through
        // onAccountChanged.
        phone = phoneNumber == null ? "" : phoneNumber;
        params.put("phone", phone);
        params.put("loginFor", loginFor == null ? "" : loginFor);
        params.put("userName", Account.getInstance().getUserName());
        params.put("imei", DeviceInfor.getIMEI());
        // All params are put before this call, which is given the finished map; add new params
        // above it.
        BaseAccountHandler.addSignatureHash(params);
        // Example: if this request takes serial 3 and cancel or another request then moves
        // requestSerial to 4, the reply is dropped.
        final int serial = ++requestSerial;
        if (uiCallback != null) {
            uiCallback.onShowProgress(APP.getString(R.string.progressing));
        }
        pcodeChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(final int event, final Object data) {
                // Only event 5, which carries the reply string, and event 0, handled as a network
                // error, end the request; every other event is ignored.
                if (event != 0 && event != 5) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the main thread, where requestSerial is changed, so a
                        // reply cannot slip past a cancel made just before it is posted.
                        if (serial != requestSerial) {
                            return;
                        }
                        onPcodeResponse(event == 5 ? (String) data : null);
                    }
                });
            }
        });
        pcodeChannel.onPost(URL.appendURLParamNoSign(URL_PCODE), params);
    }

    /**
     * Starts from code -1 with the network error text. A reply that fails to parse keeps code -1,
     * and keeps that text unless msg was already read.
     */
    private void onPcodeResponse(String response) {
        hideProgress();
        int code = -1;
        String msg = APP.getString(R.string.tip_net_error);
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                code = json.getInt("code");
                msg = json.optString("msg", "");
                // pcodeSid is only replaced on code 0, so a failed resend keeps the previous
                // session id.
                if (code == 0) {
                    JSONObject body = json.optJSONObject("body");
                    if (body != null) {
                        pcodeSid = body.optString("pcode_sid", "");
                    }
                }
            } catch (Exception e) {
                code = -1;
            }
        }
        // Success reports code 0 and echoes the phone back to the page. Failure sends the message
        // to the code callback and the numeric code to the error callback.
        if (code == 0) {
            if (verifyCodeCallback != null) {
                verifyCodeCallback.onVerifyCodeSent(code);
            }
            if (uiCallback != null) {
                uiCallback.onAccountChanged(phone);
            }
        } else {
            if (verifyCodeCallback != null) {
                verifyCodeCallback.onGetCodeError(msg);
            }
            if (errorCallback != null) {
                errorCallback.onLoginFailed(code);
            }
        }
    }

    /*---------------------------------- 登录 ----------------------------------*/

    /** 用刚收到的验证码登录 */
    public void submitVerifyCode(String verifyCode, String phoneNumber) {
        // Fixed loginFor "1" and an empty source, the ordinary login case from the
        // requestVerifyCode docs.
        login(LoginType.Phone, phoneNumber, verifyCode, "1", "");
    }

    /**
     * 手机号 + 验证码登录。绑定手机、换绑新手机走绑定接口，其余走登录接口。
     *
     * @param loginFor 用途；校验账号时为要校验的用户名
     */
    public void login(LoginType type, String userName, String validateCode, String loginFor, String loginFromSource) {
        // Recorded before branching, so getPhone reflects the last submitted number on both the
        // bind and the login path.
        phone = userName == null ? "" : userName;
        showProgress();
        // These two types go to BindPhoneRequest instead of the login endpoint; their result only
        // reports 0 or -1 and carries no body.
        if (type == LoginType.BundPhone || type == LoginType.ChangePhoneNew) {
            bindPhone(type, phone, validateCode);
            return;
        }
        // Constructing the request takes a new serial, so any earlier login or code reply is
        // discarded from now on.
        loginRequest = new LoginRequest(type, phone, validateCode, loginFor, loginFromSource);
        loginRequest.start();
    }

    private void bindPhone(final LoginType type, String number, String pcode) {
        // A bind reply has no error code of its own: success maps to 0 and failure to -1, so the
        // 30001 and 30055 handling never applies here.
        final int serial = ++requestSerial;
        BindPhoneRequest request = new BindPhoneRequest();
        request.setCallback(new BindPhoneRequest.BindPhoneCallback() {
            @Override
            public void onResult(final boolean success, final String errMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial != requestSerial) {
                            return;
                        }
                        onLoginFinished(type, success, success ? 0 : -1, errMsg, null);
                    }
                });
            }
        });
        request.bindPhone(number, pcode);
    }

    /**
     * 第三方登录：先调起平台授权，授权成功后用平台的令牌登录
     */
    public void loginByThirdPlatform(final String platform, String loginFromSource, String sourceDetail) {
        // The type is resolved before authorizing, so the result is reported under that login
        // type.
        final LoginType type = platformType(platform);
        AccountAuthorizer authorizer = new AccountAuthorizer(activity);
        authorizer.setAuthType(1);
        authorizer.setAuthCallback(new AuthCallback() {
            @Override
            public void onResult(String name, final int status, final AuthResult result, final String msgInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // STATUS_SUCCESS and STATUS_CANCEL come from AuthCallback. A cancel gets
                        // its own text, and every other failure gets the generic authorize-failure
                        // string. Both are reported only to loginListener, not to errorCallback.
                        if (status == STATUS_SUCCESS && result != null) {
                            platformLogin(type, platform, result);
                        } else {
                            hideProgress();
                            String msg = status == STATUS_CANCEL ? "已取消授权" : APP.getString(R.string.authorize_failure);
                            if (loginListener != null) {
                                loginListener.onError(-1, msg, msgInfo);
                            }
                        }
                    }
                });
            }
        });
        // The authorization step takes no serial, so cancel does not stop it; only the later
        // platformLogin reply is serial-checked.
        authorizer.startAuthorize(activity, null, platform);
    }

    private void platformLogin(final LoginType type, String platform, AuthResult result) {
        showProgress();
        final int serial = ++requestSerial;
        K12PlatformLogin login = new K12PlatformLogin();
        login.setListener(new LoginListener() {
            @Override
            public void onResult(final boolean success, final int errorCode, final String errorMessage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial == requestSerial) {
                            onLoginFinished(type, success, errorCode, errorMessage, null);
                        }
                    }
                });
            }
        });
        // expiresIn is sent as its decimal string.
        login.loginBasic(platform, 1, result.openId, result.accessToken, String.valueOf(result.expiresIn));
    }

    /**
     * Any platform other than the three names, including null, falls through to TikTok; for
     * example, "weixin" gives ThirdPlatformWeixin and "douyin" gives TikTok.
     */
    private static LoginType platformType(String platform) {
        if ("weixin".equals(platform)) {
            return LoginType.ThirdPlatformWeixin;
        } else if ("qq".equals(platform)) {
            return LoginType.ThirdPlatformQQ;
        } else if ("weibo".equals(platform)) {
            return LoginType.ThirdPlatformWeibo;
        }
        return LoginType.TikTok;
    }

    /**
     * 登录应答：成功时账号已由 BaseAccountHandler 保存
     */
    private void onLoginFinished(LoginType type, boolean success, int code, String msg, String body) {
        // Progress is hidden and loginStateCallback hears every outcome before the type-specific
        // branches run.
        hideProgress();
        boolean exceedLimit = code == LoginErrorCode.ERROR_CODE_30001;
        if (loginStateCallback != null) {
            loginStateCallback.onLoginResult(success, exceedLimit, msg);
        }
        if (success) {
            // Forget only proves phone ownership, so no profile refresh is made; every other
            // successful type refreshes.
            if (type != LoginType.Forget) {
                // 取回资料（昵称、头像、绑定的手机号）
                Account.getInstance().refreshAccountInfo(activity, null);
            }
            // After a success, exactly one follow-up fires: Forget opens set-password, ChangePwd
            // asks the listener for a password, and any other type ends the login flow.
            if (type == LoginType.Forget) {
                if (uiCallback != null) {
                    uiCallback.onOpenSetPassword(true);
                }
            } else if (type == LoginType.ChangePwd) {
                if (loginListener != null) {
                    loginListener.onSetPasswordRequired(true);
                }
            } else if (loginListener != null) {
                loginListener.notifyLoginFinished(true);
            }
            return;
        }
        // Failures reach both listeners. Code 30055 is sent to the error callback as a redirect to
        // phone login, with the raw reply body.
        if (loginListener != null) {
            loginListener.onError(code, msg, body);
        }
        if (errorCallback != null) {
            if (code == LoginErrorCode.ERROR_CODE_30055) {
                errorCallback.onLoginRedirect(code, "phone", body);
            } else {
                errorCallback.onLoginFailed(code);
            }
        }
    }

    /**
     * Notifies both progress targets because different pages set different callbacks.
     */
    private void showProgress() {
        if (chapListCallback != null) {
            chapListCallback.showLoadingDialog();
        }
        if (uiCallback != null) {
            uiCallback.onShowProgress(APP.getString(R.string.progressing));
        }
    }

    private void hideProgress() {
        if (chapListCallback != null) {
            chapListCallback.hideLoadingDialog();
        }
        if (uiCallback != null) {
            uiCallback.onHideProgress();
        }
    }

    /**
     * 一次手机号登录请求；应答由 BaseAccountHandler 解析并保存账号
     */
    private class LoginRequest extends BaseAccountHandler {

        /**
         * Request inputs, with nulls other than the phone replaced by "" in the constructor.
         */
        private final String phoneNumber;
        private final String pcode;
        private final String loginFor;
        private final String source;
        private final int serial;

        LoginRequest(LoginType type, String phoneNumber, String pcode, String loginFor, String source) {
            // loginType, loginName and newPhone are inherited fields that BaseAccountHandler uses
            // when parsing.
            this.loginType = type;
            this.loginName = phoneNumber;
            this.newPhone = phoneNumber;
            this.phoneNumber = phoneNumber;
            this.pcode = pcode == null ? "" : pcode;
            this.loginFor = loginFor == null ? "" : loginFor;
            this.source = source == null ? "" : source;
            // Taken in the constructor, so a LoginRequest must be started right after it is
            // created, or a later request will make this one's reply stale.
            this.serial = ++requestSerial;
        }

        void start() {
            // Clears inherited parse state before a new request on this handler.
            reset();
            Map<String, String> params = new ArrayMap<>();
            params.put("phone", phoneNumber);
            params.put("pCode", pcode);
            params.put("loginType", String.valueOf(loginType.getValue()));
            params.put("loginFor", loginFor);
            params.put("source", source);
            // fromBindPhone and state are read when start runs, not when login was called, so set
            // them before calling login.
            params.put("fromBindPhone", fromBindPhone ? "1" : "0");
            params.put("state", String.valueOf(state));
            params.put("userName", Account.getInstance().getUserName());
            params.put("token", Account.getInstance().getToken());
            params.put("imei", DeviceInfor.getIMEI());
            params.put("device", DeviceInfor.mModelNumber);
            params.put("channelId", Device.CUSTOMER_ID);
            params.put("versionId", Device.APP_UPDATE_VERSION);
            // The handler's own signature step, applied once the map is complete.
            addSignatureHash(params);
            new HttpsChannel(new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int event, Object data) {
                    // check() must pass before anything is parsed or delivered; otherwise the
                    // reply is ignored without a callback.
                    if (event == 5) {
                        if (!check()) {
                            return;
                        }
                        String response = (String) data;
                        boolean ok = parseLoginResponse(response);
                        // The inner pcodeSid here is the handler's inherited field; it is copied
                        // into the model so the set-password step can send it.
                        if (ok && pcodeSid != null) {
                            LoginModel.this.pcodeSid = LoginRequest.this.pcodeSid;
                        }
                        // A failure never reports code 0. For example, a failed parse with
                        // responseCode 0 becomes -1, while a server code such as 30055 passes
                        // through unchanged.
                        deliver(ok, ok ? 0 : (responseCode == 0 ? -1 : responseCode), errorMessage, response);
                    } else if (event == 0) {
                        if (!check()) {
                            return;
                        }
                        // The network failure has no body, so a redirect built from it gets null
                        // login info.
                        deliver(false, -1, APP.getString(R.string.tip_net_error), null);
                    }
                }
            }).onPost(URL.appendURLParamNoSign(URL_LOGIN), params);
        }

        /**
         * Parsing runs on the channel's callback thread; only the result hop and the serial check
         * run on the main thread.
         */
        private void deliver(final boolean ok, final int code, final String msg, final String body) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (serial == requestSerial) {
                        onLoginFinished(loginType, ok, code, msg, body);
                    }
                }
            });
        }
    }
}
