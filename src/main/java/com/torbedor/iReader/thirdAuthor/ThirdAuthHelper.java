package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torbedor.iReader.account.AccountAuthorizer;
import com.torbedor.iReader.tools.LOG;

/**
 * Hands the result of a platform's sign-in (from ZYAuthorActivity, the WeChat and Douyin entry
 * activities) to the waiting AccountAuthorizer, and gives the platforms' app ids.
 */
public class ThirdAuthHelper {

    private static final String TAG = "ThirdAuthHelper";

    public static final String PLATFORM_WEIXIN = "weixin";
    public static final String PLATFORM_TIKTOK = "tiktok";
    /**
     * WeChat's type of a sign-in (SendAuth) response.
     */
    private static final int WX_TYPE_SEND_AUTH = 1;

    /**
     * App id of a platform (weixin, qq, tiktok, ap_share, ...), from the manifest meta-data
     * "&lt;platform&gt;_appid"; "" when it is not set.
     */
    public static String getAppId(Context context, String platform) {
        if (context == null || TextUtils.isEmpty(platform)) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(platform + "_appid");
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            LOG.E(TAG, "getAppId " + platform + ": " + e);
        }
        return "";
    }

    public static void notifySuccess(String platform, AuthResult result) {
        AccountAuthorizer.onAuthResult(platform, AuthCallback.STATUS_SUCCESS, result, null);
    }

    public static void notifyFailure(String platform, String msg) {
        AccountAuthorizer.onAuthResult(platform, AuthCallback.STATUS_FAILURE, null, msg);
    }

    public static void cancelAuth(String platform) {
        AccountAuthorizer.onAuthResult(platform, AuthCallback.STATUS_CANCEL, null, null);
    }

    /**
     * A WeChat response: a sign-in one is handed on here.
     *
     * @return true when it was a sign-in response
     */
    public static boolean handleAuthResp(BaseResp baseResp) {
        if (baseResp == null || baseResp.getType() != WX_TYPE_SEND_AUTH) {
            return false;
        }
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                AuthResult result = new AuthResult(PLATFORM_WEIXIN);
                if (baseResp instanceof SendAuth.Resp) {
                    result.accessToken = ((SendAuth.Resp) baseResp).code;
                }
                if (TextUtils.isEmpty(result.accessToken)) {
                    notifyFailure(PLATFORM_WEIXIN, "empty code");
                } else {
                    notifySuccess(PLATFORM_WEIXIN, result);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                cancelAuth(PLATFORM_WEIXIN);
                break;
            default:
                notifyFailure(PLATFORM_WEIXIN, String.valueOf(baseResp.errCode));
                break;
        }
        return true;
    }

    /**
     * A Douyin sign-in response; null for an unreadable one (a failure).
     */
    public static void handleTiktokResp(com.bytedance.sdk.open.aweme.common.model.BaseResp resp) {
        if (resp == null) {
            notifyFailure(PLATFORM_TIKTOK, "error intent");
            return;
        }
        if (resp.isCancel()) {
            cancelAuth(PLATFORM_TIKTOK);
        } else if (resp.isSuccess() && resp instanceof Authorization.Response
                && !TextUtils.isEmpty(((Authorization.Response) resp).authCode)) {
            AuthResult result = new AuthResult(PLATFORM_TIKTOK);
            result.accessToken = ((Authorization.Response) resp).authCode;
            notifySuccess(PLATFORM_TIKTOK, result);
        } else {
            notifyFailure(PLATFORM_TIKTOK, resp.errorCode + " " + resp.errorMsg);
        }
    }
}
