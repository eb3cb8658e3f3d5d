// Stand-in for the Huawei ads SDK's settings object; it only keeps the values set on it.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {
    private static final HiAd INSTANCE = new HiAd();

    private boolean userInfoEnabled;
    private boolean logEnabled;
    private int logLevel;

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public void enableUserInfo(boolean enable) {
        userInfoEnabled = enable;
    }

    public void initLog(boolean enable, int level) {
        logEnabled = enable;
        logLevel = level;
    }

    public boolean isUserInfoEnabled() {
        return userInfoEnabled;
    }
}
