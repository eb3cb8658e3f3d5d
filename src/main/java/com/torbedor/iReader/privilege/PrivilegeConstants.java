/*
 * Shared keys and values for the privilege feature: preference keys used by PrivilegeStorage and
 * PrivilegeManager2, VIP page URLs, and status and type codes.
 */
package com.torbedor.iReader.privilege;

import com.torbedor.iReader.plugin.PluginRely;

public class PrivilegeConstants {
    public static final String KEY_STATUS = "key_privilege_status";
    public static final String KEY_EXPIRE_STAMP = "key_privilege_expire_time_stamp";

    /**
     * The _unlock keys belong to PrivilegeManager2 and are kept apart from the plain expiry keys
     * that PrivilegeStorage writes.
     */
    public static final String KEY_UNLOCK_EXPIRE_STAMP = "key_privilege_expire_time_stamp_unlock";

    public static final String KEY_UNLOCK_EXPIRE_DATE = "key_privilege_expire_time_date_unlock";
    public static final String KEY_EXPIRE_DATE = "key_privilege_expire_time_date";
    public static final String KEY_HALF_SCREEN_URL = "key_privilege_half_screen_order_url";
    public static final String KEY_FULL_SCREEN_URL = "key_privilege_full_screen_order_url";
    public static final String NO_AD_TIME = "no_ad_time";

    /**
     * Input to AES.getSecretKey in PrivilegeManager2 for the key that encrypts the stored expiry
     * time.
     */
    public static final String SECRET_SEED = "dddddddd";

    //半屏页面地址
    public static final String VIP_PAGE_HALF_URL =  PluginRely.URL_VIP_PAGE + "?page_source=half_page" +"&source=book";
    //全屏页面网址
    public static final String VIP_PAGE_FULL_URL =  PluginRely.URL_VIP_PAGE + "?page_source=full_page" +"&source=mine";

    public static final int STATUS_NONE = 0;

    public static final int STATUS_ACTIVE = 1;

    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_ALT = 1;

    public static final String KEY_EVENT_SOURCE = "event_source_detail";

    public static final String KEY_NEED_AUTO_TTS = "need_auto_tts";

}
