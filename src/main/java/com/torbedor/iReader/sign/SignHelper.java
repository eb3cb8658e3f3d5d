/*
 * Static helpers for the shelf sign-in entry. reportEntryClick sends one analytics click event
 * whose names depend on whether the coupon entry or the sign-in entry was tapped. formatDate and
 * getTodayDate return yyyyMMdd strings. getSignFilePath builds a file name in the backup directory
 * from the package and the user.
 */
package com.torbedor.iReader.sign;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 签到助手
 */

public class SignHelper {

    private static long lastSyncTime;
    private static long lastReportTime;

    public static void reportEntryClick(boolean coupon) {
        ArrayMap<String, String> values = new ArrayMap<>();
        values.put("page_type", "bookshelf");
        values.put("page_name", "书架");
        values.put("block_type", "sec");
        values.put("cli_res_id", "");
        values.put("block_id", "");
        values.put("block_pos", "");
        // Both branches set the same four keys, so every event carries the same fields and only
        // their values differ.
        if (coupon) {
            values.put("cli_res_name", "领取福利");
            values.put("cli_res_type", "draw");
            values.put("block_name", "书架推荐书单");
            values.put("station_uid", "S155973601966557");
        } else {
            values.put("cli_res_name", "签到");
            values.put("cli_res_type", "sign_in");
            values.put("block_name", "书架推荐位");
            values.put("station_uid", "S155973590219935");
        }
        BEvent.clickEvent(values, true, null);
    }

    public static String formatDate(long millis) {
        // Creates a new formatter on each call instead of using DateFormatHelper's per-thread one;
        // the pattern is the same.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    private static final String buildUserKey() {
        String userName = Account.getInstance().getUserName();
        // A name STR.isEmpty treats as empty becomes "", so the key is "&" followed by the
        // customer id.
        if (STR.isEmpty(userName)) {
            userName = "";
        }
        return userName + "&" + Device.CUSTOMER_ID;
    }

    public static String getTodayDate() {
        return formatDate(System.currentTimeMillis());
    }

    public static String getUserName2() {
        return Account.getInstance().getUserName();
    }

    public static String getSignFilePath() {
        // Example layout: the backup dir, then the package name's MD5 string, then a key such as
        // "name&id", then ".sign". The user name is appended as-is.
        return PATH.getBackupDir() + getPackageMd5() + buildUserKey() + ".sign";
    }

    private static final String getPackageMd5() {
        String pn = APK.getPackageName(APP.getAppContext());
        return MD5.getMD5(pn);
    }
}
