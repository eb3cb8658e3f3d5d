/*
 * Holds shared string keys for adding, removing and clearing notices, one intent extra key, and
 * integer notice type codes used across the service package.
 */
package com.torbedor.iReader.service;

public class NoticeConstants {
    /** 通知入队还是直接显示,操作行为 */
    public static final String ACTION_ADD_NOTICE = "com.torbedor.iReader.service.notice.add";
    /** 通知入队拿出队列,操作行为 */
    public static final String ACTION_REMOVE_NOTICE = "com.torbedor.iReader.service.notice.remove";
    /** 队列中涉及到通知清除,操作行为 */
    public static final String ACTION_CLEAR_NOTICE = "com.torbedor.iReader.service.notice.clear";


    /**
     * Each _ALT constant has the same value as its base, so 1, 2 and 3 each appear twice and a
     * switch cannot use both names of a pair as case labels.
     */
    public static final int NOTICE_TYPE_1 = 1;
    public static final int NOTICE_TYPE_1_ALT = 1;
    public static final int NOTICE_TYPE_2 = 2;
    public static final int NOTICE_TYPE_2_ALT = 2;
    public static final int NOTICE_TYPE_3 = 3;
    public static final int NOTICE_TYPE_3_ALT = 3;

    public static final int NOTICE_TYPE_4 = 4;
    public static final int NOTICE_TYPE_5 = 5;
    public static final int NOTICE_TYPE_6 = 6;
    public static final int NOTICE_TYPE_7 = 7;
    /**
     * The key text differs from the constant's name, so code that reads this extra must use this
     * constant rather than retype the name.
     */
    public static final String EXTRA_NOTICE_ITEM = "INTENT_NOTICE_ITEM";
}
