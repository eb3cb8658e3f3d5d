package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

/**
 * Base of the screens that show app server pages: it keeps the upload address a page asked for and
 * hands a page's upload request to the page on top.
 */
public class ActivityOnlineBase extends ActivityBase {

    /** 页面要求上传头像的消息（页面的 Handler 处理） */
    public static final int MSG_UPLOAD_ICON = 910028;

    protected String mUploadUrl;

    /**
     * 页面要求上传头像：交给最上层页面处理
     */
    public void openUploadIcon(String uploadUrl, int position) {
        mUploadUrl = uploadUrl;
        CoverFragmentManager manager = getCoverFragmentManager();
        BaseFragment top = manager == null ? null : manager.getTopFragment();
        if (top == null || top.getHandler() == null) {
            return;
        }
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("uploadUrl", uploadUrl);
        bundle.putInt("position", position);
        msg.what = MSG_UPLOAD_ICON;
        msg.setData(bundle);
        top.getHandler().sendMessage(msg);
    }

    /** 分片上传的地址 */
    public void updateUploadUrl(String url) {
        mUploadUrl = url;
    }

    public String getUploadUrl() {
        return mUploadUrl;
    }
}
