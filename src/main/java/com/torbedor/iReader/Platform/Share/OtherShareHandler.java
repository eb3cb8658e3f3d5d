/*
 * Always supported. On finish it sends the request through an intent with no target package, and
 * reports failure with a null message if that send fails.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;

/**
 * 系统分享
 */
public class OtherShareHandler extends ShareHandler {

    public OtherShareHandler(Context context, MessageReq message) {
        super(context, message);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onFinish() {
        if (!sendByIntent(null)) {
            notifyStatus(ShareStatus.STATUS_FAIL, null);
        }
    }
}
