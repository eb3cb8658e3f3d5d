package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The push identity of this install: the alias is the token last registered with the server.
 */
public class PushClient {

    static final String KEY_ALIAS = "push_client_alias";
    static final String KEY_PLATFORM = "push_client_platform";

    public static String getAlias() {
        return SPHelper.getInstance().getString(KEY_ALIAS, "");
    }

    public static String getPlatform() {
        return SPHelper.getInstance().getString(KEY_PLATFORM, "");
    }

    static void setAlias(String alias, String platform) {
        SPHelper.getInstance().setString(KEY_ALIAS, alias == null ? "" : alias);
        SPHelper.getInstance().setString(KEY_PLATFORM, platform == null ? "" : platform);
    }
}
