/*
 * Builds WeChat SDK clients from the "weixin" app id and checks whether WeChat is installed and
 * reports a high enough API level for pay, auth or share. Each check accepts a null client and
 * builds an unregistered one in that case. It also launches the WeChat and QQ apps from the
 * current activity, showing a toast if launching throws.
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dj.cihuai.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 微信api工具。
 */
public class WxApiHelper {

    public static final IWXAPI createApi(Context context) {
        String appId = ThirdAuthHelper.getAppId(context, "weixin");
        return WXAPIFactory.createWXAPI(context, appId);
    }

    /**
     * registerApp is called with the same app id used to create the client; the unregistered
     * variant skips that call.
     */
    public static final IWXAPI createRegisteredApi(Context context) {
        IWXAPI api = createApi(context);
        api.registerApp(ThirdAuthHelper.getAppId(context, "weixin"));
        return api;
    }

    public static final boolean isInstalled(Context context, IWXAPI api) {
        if (api == null)
            api = createApi(context);

        // The null check guards against the factory returning no client.
        return api != null && api.isWXAppInstalled();
    }

    /**
     * Compares the API level reported by the installed WeChat against a fixed minimum; a higher
     * level passes.
     */
    public static final boolean supportsPay(Context context, IWXAPI api) {
        if (api == null)
            api = createApi(context);

        return api.getWXAppSupportAPI() >= 570425345;
    }

    public static final boolean supportsAuth(Context context, IWXAPI api) {
        if (api == null)
            api = createApi(context);

        return api.getWXAppSupportAPI() >= MIN_AUTH_API;
    }

    public static final boolean supportsShare(Context context, IWXAPI api) {
        if (api == null) {
            api = createApi(context);
        }

        return api.getWXAppSupportAPI() >= 620756993;
    }

    /**
     * Minimum reported WeChat API level accepted by supportsAuth.
     */
    private static final int MIN_AUTH_API = 553779201;

    /**
     * 打开微信
     */
    public static void openWeChatApp() {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets the launch run as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            // With no current activity nothing is launched and no toast is shown.
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivity(intent);
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.WXAppInstalled_noSpace));
        }
    }

    /**
     * 打开QQ
     */
    public static void openQqApp() {
        try {
            String packageName = "com.tencent.mobileqq";
            // The launch intent comes from the package manager, so it depends on QQ being
            // installed.
            Intent intent = PluginRely.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivity(intent);
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.qqAppIm_noSpace));
        }

    }
}
