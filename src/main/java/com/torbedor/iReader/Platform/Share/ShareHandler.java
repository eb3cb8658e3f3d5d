/*
 * Base for one share channel. Subclasses decide availability in isSupported, report why a channel
 * is unavailable in onPrepare, and send in onFinish. This class supplies the shared steps:
 * openEditor shows an edit dialog and writes the confirmed text and image back into req before
 * calling onFinish; sendByIntent builds an ACTION_SEND either for a named app or as a chooser.
 * Results go through notifyStatus to the IShareStatus given to setShareStatus. release clears that
 * listener, so results that arrive later are silently dropped.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * 一个分享渠道。Share 先看 isSupported：不支持时调 onPrepare（说明原因），支持时调 onFinish 发出分享
 * （笔记分享先 openEditor）。结果经 IShareStatus 回报。
 */
public abstract class ShareHandler {

    protected Context mContext;
    /**
     * Public and mutable, because openEditor overwrites mSpeaker and the image path on this same
     * request before sending.
     */
    public MessageReq req;
    protected IShareStatus mStatus;

    public ShareHandler(Context context, MessageReq message) {
        mContext = context;
        req = message;
    }

    /**
     * 渠道不可用时调用
     */
    public abstract void onPrepare();

    /**
     * 发出分享
     */
    public abstract void onFinish();

    public abstract boolean isSupported();

    public void setShareStatus(IShareStatus status) {
        mStatus = status;
    }

    protected void notifyStatus(int status, String msg) {
        if (mStatus != null) {
            mStatus.onShareStatus(req, status, msg);
        }
    }

    /**
     * 打开编辑框，确认后把输入作为分享语再发出
     */
    public void openEditor() {
        // A dialog needs an Activity, so any other context skips editing and sends the request
        // unchanged.
        if (!(mContext instanceof Activity)) {
            onFinish();
            return;
        }
        // The keys Title, Summary, Content, EditText and ImagePath are what UIShareEdit reads from
        // args; ImagePath is set only for image requests.
        Bundle args = new Bundle();
        args.putString("Title", req.mTitle);
        args.putString("Summary", req.mSummary);
        args.putString("Content", req.mContent);
        args.putString("EditText", req.mSpeaker);
        if (req instanceof MessageReqImage) {
            args.putString("ImagePath", ((MessageReqImage) req).mImageURL);
        }
        UIShareEdit edit = new UIShareEdit((Activity) mContext, 0, new IShareEdit() {
            @Override
            public void onEdit(String text, String imagePath) {
                req.mSpeaker = text;
                // An empty returned path keeps the original image, and only image requests carry a
                // path to replace.
                if (!TextUtils.isEmpty(imagePath) && req instanceof MessageReqImage) {
                    ((MessageReqImage) req).mImageURL = imagePath;
                }
                onFinish();
            }
        }, args);
        edit.show();
    }

    /**
     * 微信回调分享成功
     */
    public void onWeixinSuccess() {
        notifyStatus(ShareStatus.STATUS_SUCCESS, null);
    }

    public void release() {
        mStatus = null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is turned into
     * false.
     */
    protected boolean isPackageInstalled(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 用系统分享把内容发给指定应用（packageName 为空时弹出系统选择框）
     */
    protected boolean sendByIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String imagePath = req instanceof MessageReqImage ? ((MessageReqImage) req).mImageURL : null;
        // A path that is set but whose file is gone falls back to a plain-text share rather than
        // attaching a missing stream.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, req.mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, req.getShareText());
        // With a package the intent goes straight to that app; without one it is wrapped in a
        // chooser titled with mTitle.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        } else {
            intent = Intent.createChooser(intent, req.mTitle);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; this
        // is applied to the chooser too when one was built.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any launch failure, for example when no app handles the intent, becomes false, so that
        // callers can report STATUS_FAIL.
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
