/*
 * Footer listener for the VIP purchase dialog. For action type 11 only, it asks the fragment to
 * open the fee flow for chapters, using the runnable's flags masked by its mask.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class VipBuyDialogListener implements IDefaultFooterListener {
    final VipBuyDialogRunnable runnable;
    VipBuyDialogListener(VipBuyDialogRunnable runnable){
        this.runnable=runnable;
    }
    @Override
    public void onEvent(int actionType, Object data) {
        if (actionType == 11) {
            // Example: flags 0b1011 with mask 0b0011 pass 0b0011; every other action type is
            // ignored.
            runnable.ttsFragment.openFeeForChapters(runnable.flags & runnable.mask);
        }
    }
}
