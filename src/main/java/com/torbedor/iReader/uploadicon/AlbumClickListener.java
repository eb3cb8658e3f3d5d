/*
 * Handles a tap on a gallery item: only a RelativeLayout tagged with an Album goes further, and
 * any other view is only reported to the click tracker. For a matching tap it builds a progress
 * dialog, which it shows only in slice-upload mode, and writes the album's position to
 * UploadIconUtil.sSelectedPosition. A type 0 album then has its images queried and sent to the
 * current handler as message 10010. A type 1 image is forwarded through APP as message 8102. Every
 * return path calls the click tracker.
 */
package com.torbedor.iReader.uploadicon;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import java.util.ArrayList;

public class AlbumClickListener implements View.OnClickListener {

    public interface ImageBinder {
        void bindImage(ImageView image, int pos, Album album);
    }

    /**
     * Static, so every listener instance writes and reads the same value.
     */
    public static int sClickedPosition;
    /**
     * Static so the dismiss listener can clear it; each matching click replaces it, and it goes
     * back to null when the shown dialog is dismissed.
     */
    @SuppressLint("StaticFieldLeak")
    public static ProgressDialogHelper sProgressDialog;
    private ImageBinder mImageBinder;

    public void setClickedPosition(int clickedPosition) {
        sClickedPosition = clickedPosition;
    }

    public void setImageBinder(ImageBinder imageBinder) {
        this.mImageBinder = imageBinder;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (!(view instanceof RelativeLayout)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (!(view.getTag() instanceof Album)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) view;
        sProgressDialog = new ProgressDialogHelper(APP.getCurrActivity());
        sProgressDialog.buildDialog("", false, null);
        // In non-slice mode the dialog is built but never shown.
        if (UploadIconUtil.sSliceUpload) {
            sProgressDialog.showDialog(APP.getString(R.string.dealing_tip), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sProgressDialog = null;
                }
            });
        }
        final Album album = (Album) relativeLayout.getTag();
        UploadIconUtil.sSelectedPosition = album.mPosition;
        switch (album.mImageType) {
        case 0:
            // 相册：加载相册内图片列表
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The query runs when the current handler processes the posted task, not
                    // inside onClick.
                    ArrayList<Album> list = UploadIconUtil.getAlbumImages(album.mAlbumId, APP.getCurrActivity());
                    Message message = APP.getCurrHandler().obtainMessage();
                    message.what = 10010;
                    message.obj = list;
                    APP.getCurrHandler().sendMessage(message);
                }
            });
            break;
        case 1:
            // 单张图片
            Message message = new Message();
            message.what = 8102;
            message.obj = album;
            APP.sendMessage(message);
            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
