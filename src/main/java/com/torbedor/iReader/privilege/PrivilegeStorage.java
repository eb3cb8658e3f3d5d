/*
 * Static accessors over SPHelper preferences for the privilege status, the expiry stamp and date,
 * and the half- and full-screen order URLs, with no caching and no encryption. Getters pass
 * STATUS_NONE or "" as the default for absent keys.
 */
package com.torbedor.iReader.privilege;

import com.torbedor.iReader.DB.SPHelper;

public class PrivilegeStorage {
    public static void setStatus(int status) {
        SPHelper.getInstance().setInt(PrivilegeConstants.KEY_STATUS, status);
    }

    public static int getStatus() {
        return SPHelper.getInstance().getInt(PrivilegeConstants.KEY_STATUS, PrivilegeConstants.STATUS_NONE);
    }

    /**
     * Stores the string as given under KEY_EXPIRE_STAMP, apart from the encrypted unlock stamp
     * that PrivilegeManager2 keeps.
     */
    public static void setExpireStamp(String expireTime) {
        SPHelper.getInstance().setString(PrivilegeConstants.KEY_EXPIRE_STAMP, expireTime);
    }

    public static String getExpireStamp() {
        return SPHelper.getInstance().getString(PrivilegeConstants.KEY_EXPIRE_STAMP, "");
    }

    public static void setExpireDate(String expireDate) {
        SPHelper.getInstance().setString(PrivilegeConstants.KEY_EXPIRE_DATE, expireDate);
    }

    public static String getExpireDate() {
        return SPHelper.getInstance().getString(PrivilegeConstants.KEY_EXPIRE_DATE, "");
    }

    public static String getHalfScreenOrderUrl() {
        return SPHelper.getInstance().getString(PrivilegeConstants.KEY_HALF_SCREEN_URL, "");
    }

    public static void setHalfScreenOrderUrl(String url) {
        SPHelper.getInstance().setString(PrivilegeConstants.KEY_HALF_SCREEN_URL, url);
    }

    public static String getFullScreenOrderUrl() {
        return SPHelper.getInstance().getString(PrivilegeConstants.KEY_FULL_SCREEN_URL, "");
    }

    public static void setFullScreenOrderUrl(String url) {
        SPHelper.getInstance().setString(PrivilegeConstants.KEY_FULL_SCREEN_URL, url);
    }
}
