/*
 * Holds the key names used for stored reading-action statistics, the paths of the stats and
 * pending files, and a helper that empties the stats file. Both path fields are public static
 * values with no value assigned here, so clearStatsFile uses whatever statsFilePath holds when it
 * is called. The key names are grouped for action records, such as book, order, open and close
 * dates and timeline, and for summary figures, such as first read time, day and read counts, beat
 * rate and upload items.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.tools.FILE;

/**
 * 存储
 */

public final class ReadActionStats {
    /** 统计文件路径 */
    public static String statsFilePath;

    public static final String KEY_EXP_SYN_DATE_ORDER_ID = "Exp_Syn_Date_OrderId";
    public static final String KEY_EXP_SYN_DATE_LENGTH = "Exp_Syn_Date_Length";

    public static final String ROOT_KEY = "readActions";
    public static final String KEY_COUNT = "count";
    public static final String KEY_HOURS = "hours";
    public static final String KEY_TYPE_NAME = "typeName";
    public static final String KEY_TIMELINE = "timeline";
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_BOOK_NAME = "bookName";
    public static final String KEY_FILE_TYPE = "fileType";
    public static final String KEY_ORDER_ID = "orderId";
    public static final String KEY_OPEN_DATE = "openDate";
    public static final String KEY_CLOSE_DATE = "closeDate";
    public static final String KEY_END_FLAG = "endFlag";

    public static String pendingFilePath;

    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    public static final int TYPE_TERTIARY = 2;


    public static final String KEY_EXP_SYN_DATE = "Exp_Syn_Date";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_FIRST_READ_TIME = "firstReadTime";
    public static final String KEY_SECOND_NUM = "secondNum";
    public static final String KEY_DAY_NUM = "dayNum";
    public static final String KEY_READ_NUM = "readNum";
    public static final String KEY_BEAT_RATE = "beatRate";
    public static final String KEY_READ_COMPLETE_NUM = "readCompleteNum";
    public static final String KEY_BOOK_TYPE_STAT = "bookTypeStat";
    public static final String KEY_UPLOAD_ITEMS = "uploadItems";


    /** 清空统计文件 */
    public static final void clearStatsFile() {
        // Deleting and then recreating leaves a zero-length file at the same path instead of no
        // file.
        FILE.delete(statsFilePath);
        FILE.createEmptyFile(statsFilePath);
    }

}
