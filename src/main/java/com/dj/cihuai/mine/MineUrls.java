/*
 * Holds endpoint addresses for the user tab and related pages, each built on the shared PHP base
 * URL, plus a preference key for the red point. MineDataFetcher requests URL_MY_TAB and names its
 * cache file from it.
 */
package com.dj.cihuai.mine;

import com.torbedor.iReader.app.URL;

public class MineUrls {

    /**
     * Changing this path also changes the cache file name MineDataFetcher derives from it.
     */
    public static final String URL_MY_TAB = URL.URL_BASE_PHP + "/zyapi/bookstore/user/mytab";

    public static final String URL_ASSETS = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User.Assets";

    public static final String URL_GIFT_CENTER = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_GiftCenter.Index";

    public static final String URL_VIP = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Vip.Index";

    public static final String URL_RECHARGE = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Recharge.Index";//充值

    public static final String URL_PREFER = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Personality.Prefer"; // 喜好

    public static final String URL_POINTS_TO_GRADING = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_Grading.PointsToGrading";
    /**
     * 红点K-V键
     */
    public static final String ME_RED_POINT_KEY = "me_red_point";

}
