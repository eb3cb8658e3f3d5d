package com.torbedor.iReader.core.softUpdate;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;

/**
 * When the update popup may show by itself, and its texts. The update facts are the ones
 * SoftUpdateManager stored from the server's answer.
 */
public class DialogVisibilityHelper {

    static final String DOWNLOAD_DES_KEY = "SoftUpdateDownloadDes";
    static final String DOWNLOAD_VERSION_NAME_KEY = "SoftUpdateDownloadVersionName";
    /** user setting: fetch updates by themselves on Wi-Fi */
    static final String AUTO_DOWNLOAD_KEY = "SoftUpdateAutoDownloadOnWifi";
    /** last time the popup showed by itself, ms */
    static final String LAST_POPUP_TIME_KEY = "SoftUpdateLastPopupTime";

    private static final int MIN_READ_SECONDS = 10 * 60;
    private static final long POPUP_INTERVAL_MS = 24L * 3600 * 1000;
    private static final int NET_WIFI = 3;

    public static String getDialogTitle() {
        return "发现新版本 " + SPHelper.getInstance().getString(DOWNLOAD_VERSION_NAME_KEY, "");
    }

    /** The server's update notes (a JSON array of lines), one a line. */
    public static String getDialogMessage() {
        return toLines(SPHelper.getInstance().getString(DOWNLOAD_DES_KEY, ""));
    }

    static String toLines(String des) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray array = new JSONArray(des);
            for (int i = 0; i < array.length(); i++) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(array.optString(i));
            }
        } catch (Exception e) {
            sb.append(des == null ? "" : des);
        }
        return sb.toString();
    }

    /** Whether today's reading is long enough for the popup to show by itself. */
    public static boolean getReadTimeStatus() {
        return Util.getTodayReadingTime() >= MIN_READ_SECONDS;
    }

    public static boolean isReadDurationSatisfied() {
        return getReadTimeStatus();
    }

    /** On Wi-Fi with the automatic update download turned on. */
    public static boolean isAutoDownloadEnabled() {
        return SPHelper.getInstance().getBoolean(AUTO_DOWNLOAD_KEY, true) && Device.getNetType() == NET_WIFI;
    }

    /** At most once a day. */
    public static boolean isPopupTimeAllowed() {
        long last = SPHelper.getInstance().getLong(LAST_POPUP_TIME_KEY, 0);
        return System.currentTimeMillis() - last >= POPUP_INTERVAL_MS;
    }

    static void markPopupShown() {
        SPHelper.getInstance().setLong(LAST_POPUP_TIME_KEY, System.currentTimeMillis());
    }
}
