package com.torbedor.iReader.online.ui;

import android.content.Intent;

/**
 * The re-order page (buy again after a failed or changed order), opened with the page address in
 * "url".
 */
public class ActivityReFee extends ActivityFee {

    @Override
    protected String getPageUrl(Intent intent) {
        return intent == null ? null : intent.getStringExtra(KEY_URL);
    }
}
