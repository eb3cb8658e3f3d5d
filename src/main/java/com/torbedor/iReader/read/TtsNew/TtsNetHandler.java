/*
 * Holds one process-wide Handler tied to the main looper; clear() drops every callback and message
 * still queued on it.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.Handler;
import android.os.Looper;

/**
 * 听书的延时任务（如定时结束后的收尾）排在这里，定时重置时一起取消
 */
public class TtsNetHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private TtsNetHandler() {
    }

    public static void clear() {
        HANDLER.removeCallbacksAndMessages(null);
    }
}
