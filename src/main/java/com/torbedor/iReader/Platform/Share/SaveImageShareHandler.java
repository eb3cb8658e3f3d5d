package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把分享图保存到相册目录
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
        String dir = PATH.getImageSaveDir();
        FILE.createDir(dir);
        File target = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(getImagePath());
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            FILE.close(out);
            out = null;
            target.delete();
            notifyStatus(ShareStatus.STATUS_FAIL, "保存失败");
            return;
        } finally {
            FILE.close(in);
            FILE.close(out);
        }
        // 通知媒体库，相册里即可看到
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        notifyStatus(ShareStatus.STATUS_SUCCESS, "图片已保存到" + target.getParent());
    }
}
