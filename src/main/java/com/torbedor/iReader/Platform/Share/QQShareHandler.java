/*
 * Supported only when the QQ package is installed. It sends the request by intent to that package
 * and reports failure when sending fails.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;

/**
 * QQ 好友 / QQ 空间
 */
public class QQShareHandler extends ShareHandler {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public QQShareHandler(Context context, MessageReq message) {
        super(context, message);
    }

    @Override
    public boolean isSupported() {
        return isPackageInstalled(QQ_PACKAGE);
    }

    @Override
    public void onPrepare() {
        // Reports failure outright with a not-installed message; no preparation work is done.
        notifyStatus(ShareStatus.STATUS_FAIL, "您还没有安装QQ");
    }

    @Override
    public void onFinish() {
        if (!sendByIntent(QQ_PACKAGE)) {
            notifyStatus(ShareStatus.STATUS_FAIL, "分享到QQ失败");
        }
    }
}
