package com.torbedor.iReader.read.ui.manager;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Remembers the app that opened this one with a link (its back link and name), so a page can
 * offer to go back there.
 */
public class JumpAppOutManager {

    public static final JumpAppOutManager INSTANCE = new JumpAppOutManager();

    private String backUrl;
    private String backName;

    private JumpAppOutManager() {
    }

    /**
     * Reads "backUrl" and "btn_name" from an intent that opened an activity of the app; an
     * intent without a back link leaves the earlier one.
     */
    public void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("backUrl");
        if (TextUtils.isEmpty(url) && intent.getData() != null) {
            url = intent.getData().getQueryParameter("backUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            backUrl = url;
            backName = intent.getStringExtra("btn_name");
        }
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getBackName() {
        return backName;
    }
}
