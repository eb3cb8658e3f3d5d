/*
 * Handles the unlock actions offered on a locked page of the reader: paying from a gold or cash
 * balance, gift orders, rewarded video ads, ad walls and a paid VIP purchase. Every handler works
 * on the current page as a 1-based number and reports a tracking event through SensorsDataHelper.
 * The actual unlocking, video playback, page jumps and purchase pages are delegated back to the
 * owning BookBrowserFragment. The VIP handlers read and change the ReadOrder cached in
 * BookBrowserPresenter.readOrders for that page, so the plan chosen through selectRechargeType is
 * the one vipUnlockClick later reads.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dj.cihuai.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ChapterLockManager;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import java.util.ArrayList;

class BookBrowserFragment$OrderUnlockListener implements BookBrowserListener {
    /**
     * Owning fragment, which supplies the open book, the book id and every unlock, page and
     * purchase call used here.
     */
    final BookBrowserFragment fragment;
    /**
     * Guards videoAdUnlock against opening a second ad wall; nothing in this class clears it, so
     * once it is true every later call carrying track data returns without action.
     */
    boolean adWallOpened;

    BookBrowserFragment$OrderUnlockListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void clickOpenVip() {
        // Page numbers are 1-based: page index 0 is tracked and unlocked as page 1.
        int pageNum = fragment.book.getCurrentPageIndex() + 1;
        SensorsDataHelper.trackUnlockEvent("购买会员解锁", fragment.getBookIdString(), pageNum, ChapterLockManager.getInstance().getChapterLockType(pageNum), "");
        // The tracking event is sent before the request, whatever the request then does.
        fragment.requestBookUnlock("lock_ad", false);
    }

    @Override
    public void goldUnlock(LockInfo lockInfo) {
        if (lockInfo == null) return;

        int pageNum = fragment.book.getCurrentPageIndex() + 1;
        // A true result from validateOrder stops the handler before any tracking or unlocking.
        if (fragment.validateOrder(pageNum, "金币解锁")) {
            return;
        }

        int lockType = ChapterLockManager.getInstance().getChapterLockType(pageNum);
        // Balance check: with amount 50 and goldNum 30 the page is unlocked; with amount 20 only
        // the shortfall event and a toast follow; equal values count as enough.
        if (lockInfo.amount >= lockInfo.goldNum) {
            // ChapterLockManager records a usage for lock type 1 only, and does so before the
            // unlock is requested.
            if (lockType == 1) {
                ChapterLockManager.getInstance().recordUsage();
            }

            fragment.unlockWithGold(pageNum, lockInfo.orderId, 20, lockInfo.goldType);
            SensorsDataHelper.trackUnlockEvent("金币解锁", fragment.getBookIdString(), pageNum, lockType, "");
        } else {
            SensorsDataHelper.trackUnlockEvent("金币解锁余额不足", fragment.getBookIdString(), pageNum, lockType, "");
            // The toast wording depends on whether the price is paid in cash or in gold.
            if (lockInfo.isCashType()) {
                APP.showToast("现金余额不足，去福利页立即赚钱吧");
            } else {
                APP.showToast("金币余额不足，福利页可赚取更多金币");
            }
        }
    }

    @Override
    public void giftUnlock(LockInfo lockInfo) {
        int pageNum = fragment.book.getCurrentPageIndex() + 1;

        // Gift unlocks need an order id; with a null or empty one the tap is ignored and nothing
        // is tracked.
        if (!TextUtils.isEmpty(lockInfo.orderId)) {
            SensorsDataHelper.trackUnlockEvent("赠送解锁", fragment.bookId, pageNum, ChapterLockManager.getInstance().getChapterLockType(pageNum), "");
            fragment.jumpToPosition(pageNum, lockInfo.orderId, 30);
        }
    }

    @Override
    public void watchAdUnlock(LockInfo lockInfo, int adsCount) {
        if (lockInfo == null) return;

        int pageNum = fragment.book.getCurrentPageIndex() + 1;
        if (fragment.validateOrder(pageNum, "观看广告解锁")) {
            return;
        }

        int lockType = ChapterLockManager.getInstance().getChapterLockType(pageNum);
        // Usage is recorded as soon as the video is requested, not after it finishes playing.
        if (lockType == 1) {
            ChapterLockManager.getInstance().recordUsage();
        }

        SensorsDataHelper.trackUnlockEvent("观看广告解锁", fragment.getBookIdString(), pageNum, lockType, "");

        // The video count from the lock info is passed on as text, so 3 becomes "3".
        String adCount = String.valueOf(lockInfo.unLockCountVideo);
        fragment.showRewardVideo(pageNum, lockInfo.orderId, adCount, lockType, adsCount);
    }

    @Override
    public void refreshVipEntry(ReadOrder order) {
        fragment.refreshVipEntry(order);
    }

    @Override
    public void vipUnlockClick() {
        // Without a network no purchase is attempted and the standard offline tip is shown.
        if (NetUtil.isNetInvalid()) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }
        int pageNum = fragment.book.getCurrentPageIndex() + 1;
        // Built the same way as in selectRechargeType, so both methods read the ReadOrder cached
        // for this book and page.
        String key = fragment.bookId + pageNum;
        ReadOrder curOrder = BookBrowserPresenter.readOrders.get(key);

        // The tap is silently ignored unless the cached order has valid lock info with at least
        // one VIP offer.
        if(curOrder == null || curOrder.lockInfo == null || !curOrder.lockInfo.isValid() || Util.isEmpty(curOrder.lockInfo.mVipOrderList)) {
            return;
        }

        // Only the first VIP offer in the list is used.
        VipOrderExt vipOrderExt = curOrder.lockInfo.mVipOrderList.get(0);
        VipOrderRechargeBean curSelectedRechargeInfo = curOrder.lockInfo.getCurSelectedRechargeType();
        if(curSelectedRechargeInfo == null) return;

        SensorsDataHelper.trackUnlockEvent("内容解锁小会员", fragment.bookId, pageNum, ChapterLockManager.getInstance().getChapterLockType(pageNum), "");
        // Logged-in users are reported and sent straight to the purchase page; others go through
        // AccountHelper.loginThenRun, which receives VipOrderUnlockTask holding the offer and plan
        // chosen now.
        if(PluginRely.isLoginSuccess()) {
            fragment.reportBuyVipClick(vipOrderExt, curSelectedRechargeInfo.type);
            fragment.openUrlPage(vipOrderExt.cmdUrl, curSelectedRechargeInfo.type, vipOrderExt.isContinue());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "开通会员");
            Activity mCurrentActivity = APP.getCurrActivity();
            AccountHelper.loginThenRun(mCurrentActivity, bundle,
                    new BookBrowserFragment$OrderUnlockListener$VipOrderUnlockTask(this, vipOrderExt, curSelectedRechargeInfo), 500);
        }
    }

    @Override
    public void selectRechargeType(boolean yearType) {
        int pageNum = fragment.book.getCurrentPageIndex() + 1;
        String key = fragment.bookId + pageNum;
        ReadOrder curOrder = BookBrowserPresenter.readOrders.get(key);
        if(curOrder != null && curOrder.lockInfo != null && curOrder.lockInfo.mRechargeTypeList != null) {
            // Index 0 of mRechargeTypeList is taken for the yearly choice and index 1 otherwise,
            // so the list must hold at least two entries.
            VipOrderRechargeBean curRechargeBean = yearType ? curOrder.lockInfo.mRechargeTypeList.get(0) : curOrder.lockInfo.mRechargeTypeList.get(1);
            // Choosing the plan that is already selected changes nothing.
            if(curRechargeBean.isSelected()) {
                return;
            }

            // The old choice is cleared before the new plan is marked with status 1.
            curOrder.lockInfo.resetRechargeTypeSelectedStatus();
            curRechargeBean.setSelectedStatus(1);
        }
    }

    @Override
    public void goldAdUnlock(View alertView, ReadOrder curOrder, Bundle mWatchAdTrackData) {
        // With track data an ad wall opens and OrderRewardCallback handles its result for this
        // alert and order; without it the page is paid for with gold directly. Unlike
        // videoAdUnlock, nothing here prevents repeated walls.
        if(mWatchAdTrackData != null) {
            AdUtil.startAdWall("GGQGOLDUNLOCK", mWatchAdTrackData, new BookBrowserFragment$OrderUnlockListener$OrderRewardCallback(this, alertView, curOrder));
        } else if(curOrder != null && curOrder.lockInfo != null) {
            goldUnlock(curOrder.lockInfo);
        }
    }

    @Override
    public void videoAdUnlock(View alertView, ReadOrder curOrder, Bundle mWatchAdTrackData) {
        if(mWatchAdTrackData != null) {
            if(adWallOpened) {
                return;
            }
            adWallOpened = true;
            AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ", mWatchAdTrackData, new BookBrowserFragment$OrderUnlockListener$OrderUnlockCallback(this, alertView, curOrder));
        } else if(curOrder != null && curOrder.lockInfo != null){
            // Without track data the video unlock runs directly with ad type 0.
            int adType = 0;
            watchAdUnlock(curOrder.lockInfo, adType);
        }
    }
}
