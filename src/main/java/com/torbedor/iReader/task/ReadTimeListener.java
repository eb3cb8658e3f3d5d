package com.torbedor.iReader.task;

/**
 * 阅读时长回调：ReadDuration 每次上报时调用 onReadDuration，默认转给 onReadTime 与 onTick
 */
public interface ReadTimeListener {

    /**
     * @param duration 本次上报的阅读时长（毫秒）
     */
    default void onReadDuration(long duration) {
        onReadTime(duration);
        onTick(duration);
    }

    default void onReadTime(long duration) {
    }

    default void onTick(long duration) {
    }
}
