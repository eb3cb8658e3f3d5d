/*
 * Saves the request's image file as a PNG. It is supported only when the image path exists on
 * disk. It decodes the file, writes it to a timestamped file in the image save directory, tells
 * the media scanner, and reports success with the folder or reports failure.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把分享图以 PNG 保存到相册目录
 */
public class SaveImageShareHandler extends ShareHandler {

    public SaveImageShareHandler(Context context, MessageReq message) {
        super(context, message);
    }

    private String getImagePath() {
        return req instanceof MessageReqImage ? ((MessageReqImage) req).mImageURL : null;
    }

    @Override
    public boolean isSupported() {
        String path = getImagePath();
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    @Override
    public void onPrepare() {
        notifyStatus(ShareStatus.STATUS_FAIL, "图片不存在，保存失败");
    }

    @Override
    public void onFinish() {
        // A file that exists but cannot be decoded yields null and a failure status before any
        // output file is created.
        Bitmap bitmap = BitmapFactory.decodeFile(getImagePath());
        if (bitmap == null) {
            notifyStatus(ShareStatus.STATUS_FAIL, "保存失败");
            return;
        }
        // Names the file by the current millisecond time, so repeated saves do not overwrite each
        // other unless they fall in the same millisecond.
        File target = new File(PATH.getImageSaveDir(), "share_" + System.currentTimeMillis() + ".png");
        FILE.createDirWithFile(target.getPath());
        FileOutputStream out = null;
        boolean saved;
        try {
            out = new FileOutputStream(target);
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            saved = false;
        } finally {
            FILE.close(out);
        }
        if (!saved) {
            // A failed or partial write can leave a file behind, so it is deleted before failure
            // is reported.
            target.delete();
            notifyStatus(ShareStatus.STATUS_FAIL, "保存失败");
            return;
        }
        // 通知媒体库，相册里即可看到
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        notifyStatus(ShareStatus.STATUS_SUCCESS, "图片已保存到" + target.getParent());
    }
}
