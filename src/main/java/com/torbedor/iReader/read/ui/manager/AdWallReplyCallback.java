/*
 * Carries the duration-exhausted dialog's views and the TTS video config from ReadDialogManager
 * into the ad-wall check reply. It then hands the reply bundle to AdWallStateRunnable on the UI
 * thread, which chooses the text, visibility and styling of those views.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class AdWallReplyCallback implements Callback {
    final ReadDialogManager manager;
    final Bundle adBundle;
    final TextView titleTv;
    final TextView contentTv;
    final TextView tipTv;
    final TextView btnWatchAdWall;
    final TextView btnWatchAd;
    final TextView btnBuyVip;

    AdWallReplyCallback(ReadDialogManager manager, Bundle adBundle, TextView titleTv, TextView contentTv, TextView tipTv, TextView btnWatchAdWall, TextView btnWatchAd, TextView btnBuyVip) {
        this.manager = manager;
        this.adBundle = adBundle;
        this.titleTv = titleTv;
        this.contentTv = contentTv;
        this.tipTv = tipTv;
        this.btnWatchAdWall = btnWatchAdWall;
        this.btnWatchAd = btnWatchAd;
        this.btnBuyVip = btnBuyVip;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        // The reply may arrive off the main thread, so the views are touched only inside the
        // posted runnable.
        IreaderApplication.getInstance().runOnUiThread(new AdWallStateRunnable(this, bundle));
    }
}
