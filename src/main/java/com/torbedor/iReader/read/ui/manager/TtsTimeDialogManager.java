package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.AbstractBook;

/**
 * The offer, on the listening page, to watch a reward video for something that needs the
 * privilege (e.g. downloading chapters). The video goes through the ad proxy; the action is done
 * only when the video's callback reports the reward.
 */
public class TtsTimeDialogManager {

    /**
     * which: 1 watch the video, 2 no thanks.
     */
    public interface OnDialogClickListener {
        void onClick(int which);
    }

    public static final int BUTTON_WATCH = 1;
    public static final int BUTTON_CANCEL = 2;

    /** What the rewarded action needs afterwards: "bookId" and "type". */
    private Bundle downloadParam;

    public Bundle getDownloadParam() {
        return downloadParam;
    }

    /**
     * @param position      reward video position (e.g. "VIDEOFREE")
     * @param tacticPosition video tactic position (e.g. "VIDEODOWNLOAD")
     * @param type          what the video is for (4: chapter download)
     * @param callback      hears the video's callbacks (reward, dismiss)
     */
    public void showVideoDialog(final Activity activity, AbstractBook book, final String position, final String tacticPosition,
                                String bookId, int type, final OnDialogClickListener listener, final Callback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        downloadParam = new Bundle();
        downloadParam.putString("bookId", bookId);
        downloadParam.putInt("type", type);
        if (book != null && book.getBookItem() != null) {
            downloadParam.putString("bookPath", book.getBookItem().mFile);
        }
        new AlertDialog.Builder(activity)
                .setMessage("观看一段视频后即可使用")
                .setPositiveButton("看视频", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(BUTTON_WATCH);
                        }
                        showVideo(position, tacticPosition, callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(BUTTON_CANCEL);
                        }
                    }
                })
                .show();
    }

    private static void showVideo(String position, String tacticPosition, Callback callback) {
        Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "show_video");
        bundle.putString("reward_video_position", position);
        bundle.putString("param_video_tactic_pos", tacticPosition);
        bundle.putString("param_source", tacticPosition);
        adProxy.transact(bundle, callback);
    }
}
