/*
 * Carries the VIP dialog's two buttons, content view and TTS video config into the ad-wall check
 * reply. It then posts AdWallTextRunnable on the UI thread, where the reply decides the dialog's
 * text and buttons.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class SimpleAdWallReplyCallback implements Callback {
    final ReadDialogManager manager;
    final TextView btnLeft;
    final TextView btnRight;
    final TextView contentTv;
    final Bundle adBundle;

    SimpleAdWallReplyCallback(ReadDialogManager manager, TextView tvLeft, TextView tvRight, TextView contentTv, Bundle adData) {
        this.manager = manager;
        this.btnLeft = tvLeft;
        this.btnRight = tvRight;
        this.contentTv = contentTv;
        this.adBundle = adData;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        // The reply may come from another thread, so view changes wait for the UI thread.
        IreaderApplication.getInstance().runOnUiThread(new AdWallTextRunnable(this, bundle));
    }
}
