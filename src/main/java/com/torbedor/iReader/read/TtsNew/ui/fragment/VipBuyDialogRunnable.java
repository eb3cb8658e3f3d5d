/*
 * Builds and shows the VIP purchase alert for the TTS fragment each time it runs. It inflates the
 * alert layout and installs a VipBuyDialogListener that holds this runnable's flags and mask.
 * superVip picks either the super-VIP or the regular tip and title strings.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class VipBuyDialogRunnable implements Runnable {
    final TTSPlayerFragment ttsFragment;
    final int flags;
    final int mask;
    final boolean superVip;
    VipBuyDialogRunnable(TTSPlayerFragment ttsFragment, int flags, int mask, boolean superVip) {
        this.ttsFragment = ttsFragment;
        this.flags = flags;
        this.mask = mask;
        this.superVip = superVip;
    }


    @Override
    public void run() {
        // Assumes the fragment is attached to an ActivityBase; a detached fragment or another
        // activity type would throw here.
        AlertDialogController ctrlDlg = ((ActivityBase) ttsFragment.getActivity()).getAlertDialogController();
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(ttsFragment.getActivity()).inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(contentView);
        TextView vipBuy = contentView.findViewById(R.id.alert_vip_buy);
        // The listener is set before showDialog, so it is in place before the dialog can report
        // any action.
        ctrlDlg.setListenerResult(new VipBuyDialogListener(this));
        vipBuy.setText(ttsFragment.getString(superVip ? R.string.super_vip_buy_tip : R.string.vip_buy_tip));
        // Cancel and confirm labels are fixed strings; the final true is passed straight to the
        // controller.
        ctrlDlg.showDialog(ttsFragment.getActivity(), contentView, ttsFragment.getString(superVip ? R.string.super_vip_buy_title : R.string.vip_buy_title),
                ttsFragment.getString(R.string.cancel), ttsFragment.getString(R.string.vip_buy_yes), true);
    }
}
