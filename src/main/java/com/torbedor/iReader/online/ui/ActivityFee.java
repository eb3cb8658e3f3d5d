package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.tools.Util;

/**
 * The order page (chapter fee, emoji pack, album): the server's order page at "feeUrl", shown over
 * the screen that asked for it. The page reports the result; payment itself goes through the pay
 * stand-ins and stays unpaid unless a test sets it.
 */
public class ActivityFee extends ActivityOnline {

    public static final String KEY_FEE_URL = "feeUrl";
    public static final String KEY_FEE_KEY = "feeKey";
    public static final String KEY_FEE_INFO = "feeInfo";
    public static final String KEY_START_FROM = "start_from";

    @Override
    protected String getPageUrl(Intent intent) {
        if (intent == null) {
            return null;
        }
        String url = intent.getStringExtra(KEY_FEE_URL);
        return TextUtils.isEmpty(url) ? intent.getStringExtra(KEY_URL) : url;
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.push_bottom_out);
    }
}
