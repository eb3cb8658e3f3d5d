/*
 * Transparent helper activity that runs one third-party login, chosen by the "AuthorType" extra:
 * QQ, WeChat, Alipay or Douyin ("tiktok"). onCreate reads the extras and dispatches in onAuthor.
 * Each flow ends by finishing the activity and reporting success, failure or cancel to
 * ThirdAuthHelper under authorType. QQ results arrive through onActivityResult into qqListener,
 * and Alipay through an AlipayAuthTask callback. WeChat and Douyin finish right after sending
 * their request. AuthBinder.appReady is cleared on resume and set again on destroy.
 */
package com.torbedor.iReader.thirdAuthor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.dj.cihuai.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torbedor.iReader.adThird.DouYinEntryActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.AlipayAuthTask;
import com.torbedor.iReader.read.util.AuthBinder;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登陆Activity
 */

public class ZYAuthorActivity extends Activity {

    public static final String TAG = "ZYAuthorActivity";
    private String authorType;
    private String authorInfo;
    /**
     * True while an Alipay authorization started by this activity has not yet reported back; read
     * by onTouchEvent.
     */
    private boolean alipayPending;
    /**
     * Set on the first pause and never reset.
     */
    private boolean paused;

    /**
     * QQ login listener; cancel, error and a bad response each finish the activity before
     * reporting.
     */
    private IUiListener qqListener = new DefaultUiListener() {
        @Override
        public void onCancel() {
            returnCancel();
        }

        @Override
        public void onComplete(Object response) {
            try {
                JSONObject jsonResponse = (JSONObject) response;
                String result = jsonResponse.getString("ret");
                // A "ret" other than "0" is turned into a JSONException carrying "msg", so it
                // takes the same error path as a malformed response.
                if (result.equals("0")) {
                    String openId = jsonResponse.getString("openid");
                    String token = jsonResponse.getString("access_token");
                    String expires = jsonResponse.getString("expires_in");
                    // The token and openid are set on a Tencent instance and then read back from
                    // it to build the result.
                    Tencent tencent = Tencent.createInstance(ThirdAuthHelper.getAppId(getApplicationContext(), "qq"), getApplicationContext());
                    tencent.setAccessToken(token, String.valueOf(expires));
                    tencent.setOpenId(openId);

                    AuthResult authResult = new AuthResult("qq");
                    authResult.openId = tencent.getOpenId();
                    authResult.accessToken = tencent.getQQToken().getAccessToken();
                    authResult.expiresIn = tencent.getExpiresIn();
                    // authorType is "qq" on this path, so the result is stored under the QQ keys.
                    AuthKeeper.save(getApplicationContext(), authorType, authResult);
                    returnResult(authResult);
                } else {
                    throw new JSONException(jsonResponse.optString("msg", ""));
                }
            } catch (JSONException e) {
                returnError(e.getMessage());
            }
        }

        @Override
        public void onError(UiError uiError) {
            // A null UiError reports a null message.
            String errorMsg = uiError == null ? null : uiError.errorMessage;
            returnError(errorMsg);
        }
    };

    private void returnResult(AuthResult result) {
        // finish runs before the success notice, so callers see this activity already closing.
        finish();
        ThirdAuthHelper.notifySuccess(authorType, result);
    }

    private void loginAlipay() {
        // Marks Alipay as pending; onTouchEvent uses this with paused to report failure when the
        // user comes back to this screen.
        alipayPending = true;
        AlipayAuthTask.OnAuthResultListener aliPayCallback = new AlipayAuthTask.OnAuthResultListener() {

            @Override
            public void onAuthResult(Map<String, String> result) {
                // Success needs resultStatus "9000" and a non-empty "result", which becomes
                // accessToken; openId stays null and nothing is saved.
                if (result != null && TextUtils.equals(result.get("resultStatus"), "9000")) {
                    String accessToken = result.get("result");
                    if (!TextUtils.isEmpty(accessToken)) {
                        AuthResult authResult = new AuthResult("alipay");
                        authResult.accessToken = accessToken;
                        returnResult(authResult);
                        return;
                    }
                }
                try {
                    if (result != null) {
                        // Any other outcome reports the whole result map serialized as JSON as the
                        // error message.
                        JSONObject resultJson = new JSONObject(result);
                        returnError(resultJson.toString());
                    } else {
                        returnError("ALiPay Author fail");
                    }
                } catch (Exception e) {
                    returnError(e.getMessage());
                    e.printStackTrace();
                }

            }
        };
        AlipayAuthTask mAlipay = new AlipayAuthTask(aliPayCallback);
        // 调用授权接口，获取授权结果
        mAlipay.authorize(ZYAuthorActivity.this, authorInfo);
    }

    private void loginQq() {
        Tencent tencent = Tencent
                .createInstance(ThirdAuthHelper.getAppId(getApplicationContext(), "qq"), getApplicationContext());
        if (tencent != null) {
            // Comma-separated QQ permissions requested at login.
            String scope = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

            tencent.login(ZYAuthorActivity.this, scope, qqListener);
        }
    }

    private void loginDouyin() {
        DouYinOpenApi mDouYinOpenApi = DouYinOpenApiFactory.create(this);
        Authorization.Request douYinAuthorreq = new Authorization.Request();
        douYinAuthorreq.scope = "user_info"; // 用户授权时必选 scope 信息，应用创建时配置的 scope 中含有的值。
        // The request names DouYinEntryActivity as the local entry for the authorization response.
        douYinAuthorreq.callerLocalEntry = DouYinEntryActivity.class.getName();
        // When the request is sent, this activity only finishes; no success or failure is reported
        // from here.
        if (mDouYinOpenApi.authorize(douYinAuthorreq)) {
            finish();
        } else {
            returnError("");
            APP.showToast("抖音登录失败！");
        }
    }

    private void onAuthor() {
        LOG.I(TAG, "onAuthor:" + authorType);
        // Reset so a touch cannot report an Alipay failure for a non-Alipay flow.
        alipayPending = false;
        if (TextUtils.isEmpty(authorType)) {
            returnParamError();
        } else if (authorType.equals("qq")) {
            loginQq();

        } else if (authorType.equals("weixin")) {
            loginWeixin();
        } else if (authorType.equals("alipay")) {
            loginAlipay();
        } else if (authorType.equals("tiktok")) {
            loginDouyin();
        } else {
            // Any unrecognized type is reported as a parameter error.
            returnParamError();
        }
    }

    private void returnParamError() {
        finish();
        ThirdAuthHelper.notifyFailure(authorType, "Params is Error!");
    }

    /**
     * 登录微信
     */
    private void loginWeixin() {
        IWXAPI weixin = WxApiHelper.createRegisteredApi(getApplicationContext());
        String weixinAppId = ThirdAuthHelper.getAppId(getApplicationContext(), "weixin");

        // Login is gated on installation and on the pay-level API check; failing either reports an
        // empty error and shows a toast.
        if (!WxApiHelper.isInstalled(this, weixin) || !WxApiHelper.supportsPay(ZYAuthorActivity.this, weixin)) {
            returnError("");
            APP.showToast(R.string.weixin_not_install_or_support);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend";
        req.state = "ZY_iReader";
        boolean state = weixin.sendReq(req);
        // The activity finishes whether or not sendReq succeeded; the WeChat response is not
        // handled here.
        finish();
    }

    private void returnError(String errorInfo) {
        LOG.I(TAG, errorInfo);
        // As in the other exits, finish precedes the failure notice.
        finish();
        ThirdAuthHelper.notifyFailure(authorType, errorInfo);
    }

    private void returnCancel() {
        finish();
        ThirdAuthHelper.cancelAuth(authorType);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the close instant.
        overridePendingTransition(0, 0);
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // The connectivity service is taken from the application context rather than this
        // activity.
        if (Context.CONNECTIVITY_SERVICE.equals(name)) {
            return APP.getAppContext().getSystemService(CONNECTIVITY_SERVICE);
        } else {
            return super.getSystemService(name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // QQ 登录请求码
        if (requestCode == 11101) {
            // Only this request code is forwarded, so the Tencent SDK can deliver the login
            // outcome to qqListener.
            Tencent.onActivityResultData(requestCode, resultCode, intent, qqListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent leaves authorType null, which leads to a parameter error below.
        if (intent != null) {
            authorType = intent.getStringExtra("AuthorType");
            authorInfo = intent.getStringExtra("AuthorInfo");
        }
        if (TextUtils.isEmpty(authorType)) {
            returnParamError();
        } else {
            onAuthor();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with onResume: appReady is false while this activity is in front and is restored,
        // with a notification, once it is destroyed.
        AuthBinder.appReady = true;
        AuthBinder.notifyReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        AuthBinder.appReady = false;
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        // A touch release or cancel after at least one pause while Alipay is still pending counts
        // as an abandoned authorization and reports failure.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && alipayPending && paused) {
            returnError("ALiPay Author fail..");
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
