/*
 * Each static method forwards one welfare command to the AdProxy that ProxyFactory supplies,
 * packing the command name and its parameters into a Bundle under fixed keys. When no proxy is
 * available the call is skipped, and since every method returns void the caller gets no sign of
 * it. Every command carries the hash string. Only registerCallback passes a Callback to transact;
 * the others pass null.
 */
package com.dj.cihuai.welfare;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

public class WelfareBridge {

    public static void bindClickView(String hash, String appId) {
        // A proxy is requested anew on each call; this class keeps no reference to it.
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_welfare_bind_click_view");
            bundle.putString("param_welfare_hash", hash);
            bundle.putString("param_welfare_app_id", appId);
            proxy.transact(bundle, null);
        }
    }

    public static void destroy(String hash) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_welfare_destroy");
            bundle.putString("param_welfare_hash", hash);
            proxy.transact(bundle, null);
        }
    }

    /**
     * The count is the only parameter stored as an int rather than a string.
     */
    public static void getAppList(String hash, int count) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_welfare_get_app_list");
            bundle.putString("param_welfare_hash", hash);
            bundle.putInt("param_welfare_get_app_count", count);
            proxy.transact(bundle, null);
        }
    }

    /**
     * The status string is forwarded as given; no value is checked here.
     */
    public static void updateStatus(String hash, String appId, String status) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_welfare_update_status");
            bundle.putString("param_welfare_hash", hash);
            bundle.putString("param_welfare_app_id", appId);
            bundle.putString("param_welfare_app_status", status);
            proxy.transact(bundle, null);
        }
    }

    /**
     * The callback travels as the second transact argument rather than inside the Bundle.
     */
    public static void registerCallback(String hash, Callback callback) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_welfare_register_callback");
            bundle.putString("param_welfare_hash", hash);
            proxy.transact(bundle, callback);
        }
    }

    public static void bindRegisterView(String hash) {
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_welfare_bind_register_view");
            bundle.putString("param_welfare_hash", hash);
            proxy.transact(bundle, null);
        }
    }
}
