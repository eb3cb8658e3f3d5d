/*
 * Event codes for channel listeners, plus one process-wide clock offset between server and device,
 * in milliseconds.
 */
package com.torbedor.net;

public class HTTP {
    public static final int EVENT_ON_ERROR = 0;
    public static final int EVENT_ON_RECV = 4;
    public static final int EVENT_ON_FINISH_STRING = 5;
    public static final int EVENT_ON_FINISH_BYTES = 6;
    public static final int EVENT_ON_FINISH_FILE = 7;
    public static final int EVENT_ON_HEADER = 10;

    /** 服务器时间减本地时间（毫秒） */
    public static long mRespServerDateLen;
}
