/*
 * Provides static no-op fallbacks for ITaskProgressLayoutListener setters; each ignores both the
 * listener and the passed value, so the click callback, source, task-done and unreceived-coin
 * states are discarded unless an implementation overrides them.
 */
package com.torbedor.iReader.task.read;

import android.view.View;

/**
 * ITaskProgressLayoutListener 的默认方法实现
 */
public final class TaskProgressLayoutListenerKt {

    public static void $default$setClickCallback(ITaskProgressLayoutListener listener, View.OnClickListener clickCallback) {
    }

    public static void $default$setHasUnReceiveCoin(ITaskProgressLayoutListener listener, boolean hasUnReceiveCoin) {
        // 默认不处理
    }

    public static void $default$setSource(ITaskProgressLayoutListener listener, String source) {
        // 默认不处理
    }

    public static void $default$setTaskDone(ITaskProgressLayoutListener listener, boolean isDone) {
    }

}
