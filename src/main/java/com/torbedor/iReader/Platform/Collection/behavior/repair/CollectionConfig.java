/*
 * Holds shared collection settings: string keys used in payloads and in the configuration table,
 * file suffixes, and defaults for upload size, interval, event count and retention. The non-final
 * static fields start at those defaults and are mutable state shared across the whole process.
 * ClientDataUtil.isNetTypeAllowed reads allowedNetworkTypes on each call, so a new value takes
 * effect at the next check.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

public class CollectionConfig {
    public static final String KEY_SESSIONS = "sessions";
    public static final String KEY_HEADER = "header";
    public static final String KEY_CLIENT_DATA = "clientData";
    public static final String KEY_CLIENT_DATA_SIGN = "clientdatasign";
    public static final String KEY_EVENT_INFO = "eventInfo";
    public static final String KEY_PAGE_INFO = "pageInfo";
    public static final String ALLOW_ALL_NETWORK = "-1";
    public static final String KEY_SESSION_ID = "session_id";

    public static final String IMEI_KEY = "imei_key";
    /**
     * Holds either ALLOW_ALL_NETWORK ("-1") or a comma-separated list of Device.getNetType codes,
     * such as "1,3".
     */
    public static String allowedNetworkTypes = CollectionConfig.ALLOW_ALL_NETWORK;
    /**
     * 终端信息无IMEI的次数
     */
    public static final String IMEI_COUNT_KEY = "imei_count_key";

    public static final int FORMAT_VERSION = 1;
    public static final int SDK_DATE_CODE = 20160624;

    /**
     * 300 × 1024 = 307200 bytes; the long suffixes keep the product in long arithmetic.
     */
    public static final long DEFAULT_SINGLE_UPLOAD_SIZE = 300l * 1024l;
    /**
     * 15 × 60 × 1000 = 900000 ms, computed as an int and widened to long.
     */
    public static final long DEFAULT_UPLOAD_INTERVAL = 15 * 60 * 1000;

    public static final int MAX_EVENT_COUNT_LIMIT = 100;
    public static final int RESERVE_DAYS_MIN = 30;

    public static final String DATA_FILE_SUFFIX = ".sjbd";
    public static final String ZIP_FILE_SUFFIX = ".iz";

    /**
     * 配置表key
     */
    public static final String KEY_RESERVE_DAYS = "reserveDays";
    public static final String KEY_UPLOAD_TIME = "uploadTime";
    public static final String KEY_NETWORK_TYPE = "networkType";
    public static final String KEY_UPLOAD_URL = "uploadUrl";
    public static final String KEY_UPLOAD_LOG_INTERVAL = "uploadLogInterval";
    public static final String KEY_MESSAGE_SIZE = "messageSize";

    /**
     * 配置参数：最大保存天数
     */
    public static final String KEY_RESERVE_DAYS_LEGACY = "reservedays";
    /**
     * 配置参数：上传最大文件 bytes
     */
    public static final String KEY_SINGLE_UPLOAD_SIZE = "singleuploadsize";
    /**
     * 配置参数：允许上传的网络类型
     */
    public static final String KEY_ALLOW_NETWORK_TYPE = "allownetworktype";
    /**
     * 配置参数：上传间隔时间
     */
    public static final String KEY_UPLOAD_INTERVAL_TIME = "uploadintervaltime";
    /**
     * 配置参数：定时上传时间
     */
    public static final String KEY_UPLOAD_TIMER_MILLIS = "uploadtimermillis";


    public static long uploadInterval = DEFAULT_UPLOAD_INTERVAL;
    public static long singleUploadSize = DEFAULT_SINGLE_UPLOAD_SIZE;
    public static int maxEventCount = MAX_EVENT_COUNT_LIMIT;
    /**
     * Not final, so it can be reassigned at run time; it starts at RESERVE_DAYS_MIN, which is 30.
     */
    public static int RESERVE_DAYS_DEFAULT = RESERVE_DAYS_MIN;

    /**
     * A static flag that starts false and is shared by every caller in the process.
     */
    public static boolean uploadInProgress = false;

}
