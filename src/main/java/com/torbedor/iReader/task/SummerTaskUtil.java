/*
 * Stores the pending share-book task info string in shared preferences under one fixed key,
 * overwriting any earlier value.
 */
package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 暑期任务的本地缓存
 */
public class SummerTaskUtil {

    private static final String KEY_SHARE_BOOK_TASK_INFO = "summer_share_book_task_info";

    /**
     * 分享书籍任务尚未上报的信息；上报成功后置空
     */
    public static void setShareBookTaskInfo(String info) {
        SPHelper.getInstance().setString(KEY_SHARE_BOOK_TASK_INFO, info);
    }
}
