/*
 * Default IShareStatus that turns a status code into UI. STATUS_SELECT opens the UIShare channel
 * panel on the current activity. Every other code records a result in the Share singleton and
 * shows a toast, where a non-empty msg replaces the default text. On success it also notifies the
 * ActivityBase's share listener, if one is set.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * 默认的分享结果处理：需要选渠道时弹出分享面板，成功、取消、失败时提示，成功后通知页面
 */
public class ShareStatus implements IShareStatus {

    /**
     * The codes 0, 1, 2 and 7 are the values that handlers pass to notifyStatus.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CANCEL = 1;
    public static final int STATUS_FAIL = 2;
    /** 还没有选择渠道 */
    public static final int STATUS_SELECT = 7;

    protected String bookName;
    protected int bookId;
    /** 编辑后分享（朋友圈用摘要作标题） */
    protected boolean shareCallback;
    /** 朋友圈按特殊样式分享（标题即内容） */
    protected boolean isWxFriendSpecial;

    public void setIsWxFriendSpecial(boolean special) {
        isWxFriendSpecial = special;
    }

    @Override
    public void onShareStatus(MessageReq req, int status, String msg) {
        Activity activity = APP.getCurrActivity();
        switch (status) {
            case STATUS_SELECT:
                // With no live activity the panel is not shown, and the request is dropped without
                // any other report.
                if (activity != null && !activity.isFinishing()) {
                    // This mutates the caller's request: the summary becomes the title before the
                    // panel sees it.
                    if (isWxFriendSpecial && req != null) {
                        req.mSummary = req.mTitle;
                    }
                    UIShare dialog = new UIShare(activity);
                    dialog.setShareData(req);
                    dialog.show();
                }
                break;
            case STATUS_SUCCESS:
                Share.getInstance().setSharedStatus(STATUS_SUCCESS);
                APP.showToast(TextUtils.isEmpty(msg) ? "分享成功" : msg);
                if (activity instanceof ActivityBase) {
                    OnShareSuccessListener listener = ((ActivityBase) activity).getOnShareListener();
                    if (listener != null) {
                        listener.onShareSuccess();
                    }
                }
                break;
            case STATUS_CANCEL:
                Share.getInstance().setSharedStatus(STATUS_CANCEL);
                APP.showToast(TextUtils.isEmpty(msg) ? "分享已取消" : msg);
                break;
            // Any code other than 0, 1 or 7 lands here, so unknown codes count as failures, just
            // as STATUS_FAIL does.
            default:
                Share.getInstance().setSharedStatus(STATUS_FAIL);
                APP.showToast(TextUtils.isEmpty(msg) ? "分享失败" : msg);
                break;
        }
    }
}
