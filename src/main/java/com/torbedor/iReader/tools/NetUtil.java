/*
 * Decides that no network is usable from the connectivity service's active NetworkInfo.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.app.APP;

/**
 * 网络状态
 */
public class NetUtil {

    /** 当前没有可用网络 */
    public static boolean isNetInvalid() {
        // A missing context or service counts as no network, so callers see offline rather than an
        // exception.
        Context context = APP.getAppContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as invalid.
        return info == null || !info.isConnected();
    }
}
