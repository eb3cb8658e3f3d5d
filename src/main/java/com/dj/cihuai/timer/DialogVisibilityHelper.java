package com.dj.cihuai.timer;

/**
 * Listener of the listening sleep timer: each tick with the time left, and the end.
 */
public interface DialogVisibilityHelper {

    void onTimerTick(long remaining);

    void onTimerFinish();
}
