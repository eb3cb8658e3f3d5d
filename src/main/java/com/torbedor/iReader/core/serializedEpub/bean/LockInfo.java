package com.torbedor.iReader.core.serializedEpub.bean;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Ways to unlock a locked chapter: gold coins (goldNum against the balance amount; goldType 1 cash),
 * videos (unLockCountVideo, adding minutes of free reading), gifts (orderId), VIP plans, and the
 * texts of the lock page built from them.
 */
public class LockInfo {
    public String orderId;
    public String bookPrice;
    public int amount;
    public int goldNum;
    public int goldType;
    public int unLockCountVideo;
    /** chapters that the video unlock opens */
    public int lockNum;
    /** minutes of free reading a video gives */
    public int videoMinutes;
    public String jsonAdWallConfig;
    public String jsonLockGoldAdWallConfig;
    public String vipSubTitle;
    public ArrayList<VipOrderRechargeBean> mRechargeTypeList = new ArrayList<>();
    public ArrayList<VipOrderExt> mVipOrderList = new ArrayList<>();

    /**
     * Only a lock info that belongs to an order can be unlocked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(orderId);
    }

    public boolean isCashType() {
        return goldType == 1;
    }

    private String unit() {
        return isCashType() ? "元" : "金币";
    }

    public String getCoinTitleStr() {
        return goldNum + unit() + "解锁本章";
    }

    public String getCoinBtnStr() {
        return amount >= goldNum ? "使用" + goldNum + unit() + "解锁" : unit() + "不足";
    }

    public String getAmountStr() {
        return "余额 " + amount + unit();
    }

    public String getVideoBtnStr() {
        return "看" + unLockCountVideo + "个视频解锁";
    }

    public String getVideoCoinStr() {
        return getVideoCoinStr(false);
    }

    public String getVideoCoinStr(boolean adWall) {
        return adWall ? "免费阅读" + videoMinutes + "分钟" : "解锁后免费阅读" + videoMinutes + "分钟";
    }

    public String getVideoBtnAdWallStr(int minutes) {
        return "浏览资讯加" + minutes + "分钟";
    }

    public String getVipSubTitleStr() {
        return vipSubTitle == null ? "" : vipSubTitle;
    }

    public VipOrderRechargeBean getCurSelectedRechargeType() {
        for (VipOrderRechargeBean bean : mRechargeTypeList) {
            if (bean.isSelected()) {
                return bean;
            }
        }
        return mRechargeTypeList.isEmpty() ? null : mRechargeTypeList.get(0);
    }

    /** Clears the selection of every payment way. */
    public void resetRechargeTypeSelectedStatus() {
        for (VipOrderRechargeBean bean : mRechargeTypeList) {
            bean.setSelectedStatus(0);
        }
    }
}
