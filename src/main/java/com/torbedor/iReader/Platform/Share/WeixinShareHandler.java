/*
 * WeChat channel. It is available only when WxApiHelper reports WeChat as both installed and able
 * to share, and it sends by a direct ACTION_SEND to the WeChat package. An unavailable channel and
 * a failed launch both report STATUS_FAIL with a message, while success is reported through
 * onWeixinSuccess in the base class.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;

import com.torbedor.iReader.thirdAuthor.WxApiHelper;

/**
 * 微信好友 / 朋友圈
 */
public class WeixinShareHandler extends ShareHandler {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public WeixinShareHandler(Context context, MessageReq message) {
        super(context, message);
    }

    @Override
    public boolean isSupported() {
        // The && short-circuits, so share support is checked only once the app is known to be
        // installed.
        return WxApiHelper.isInstalled(mContext, null) && WxApiHelper.supportsShare(mContext, null);
    }

    @Override
    public void onPrepare() {
        notifyStatus(ShareStatus.STATUS_FAIL, "您还没有安装微信，或微信版本过低");
    }

    @Override
    public void onFinish() {
        if (!sendByIntent(WEIXIN_PACKAGE)) {
            notifyStatus(ShareStatus.STATUS_FAIL, "分享到微信失败");
        }
    }
}
