package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;

/**
 * Actions of the lock page (UnlockOrderView) of a locked chapter; the reading page carries them
 * out.
 */
public interface BookBrowserListener {

    /** Buy VIP to unlock. */
    void clickOpenVip();

    /** Unlock with gold coins (or cash) of the account. */
    void goldUnlock(LockInfo lockInfo);

    /** Unlock a chapter that was given as a present. */
    void giftUnlock(LockInfo lockInfo);

    /** Watch ads to unlock; adsCount is the entrance style. */
    void watchAdUnlock(LockInfo lockInfo, int adsCount);

    void refreshVipEntry(ReadOrder order);

    /** Buy the short-term VIP shown on the lock page. */
    void vipUnlockClick();

    /** Choose the yearly (true) or the other recharge type. */
    void selectRechargeType(boolean yearType);

    /** Unlock with gold after the ad wall. */
    void goldAdUnlock(View alertView, ReadOrder curOrder, Bundle watchAdTrackData);

    /** Unlock by video after the ad wall. */
    void videoAdUnlock(View alertView, ReadOrder curOrder, Bundle watchAdTrackData);
}
