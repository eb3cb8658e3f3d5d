/*
 * Always reports itself supported and needs no preparation. On finish it opens the share panel
 * with the same request.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Context;

/**
 * 笔记分享：编辑完成后弹出分享面板选择渠道
 */
public class NoteShareHandler extends ShareHandler {

    public NoteShareHandler(Context context, MessageReq message) {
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
        // The panel needs a live Activity. With any other context, or an activity that is
        // finishing, nothing is shown and no status is sent.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            UIShare dialog = new UIShare((Activity) mContext);
            dialog.setShareData(req);
            dialog.show();
        }
    }
}
