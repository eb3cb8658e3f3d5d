/*
 * Fetches the light account info and caches it. The request goes to URL_ACCOUNT_USER_INFO with the
 * common parameters appended. The callback stores the response body in SPHelper under
 * KEY_ACCOUNT_INFO_LIGHT, where other code reads it later.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 账户信息
 */
public class AccountInfoUtil {
    /** 轻量账户信息（接口 body）的缓存键 */
    public static final String KEY_ACCOUNT_INFO_LIGHT = "account_info_light";

    private static final int EVENT_SUCCESS = 5;

    /** 拉取轻量账户信息，成功后缓存 body */
    public static void fetcherAccountInfoLight() {
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_ACCOUNT_USER_INFO), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... params) {
                // Only event 5 with a String payload is stored; any other event or payload leaves
                // the previous cached value untouched.
                if (event != EVENT_SUCCESS || !(data instanceof String)) {
                    return;
                }
                try {
                    // A failure in ZYJSON.getBodyObject or SPHelper lands in the catch and is only
                    // logged.
                    SPHelper.getInstance().setString(KEY_ACCOUNT_INFO_LIGHT, ZYJSON.getBodyObject((String) data));
                } catch (Exception e) {
                    LOG.E("AccountInfoUtil", "fetcherAccountInfoLight: " + e.getMessage());
                }
            }
        }, null);
    }
}
