package com.torbedor.iReader.task;

/**
 * 书籍阅读时长的接收方：ReadDuration 每次上报时把本次时长交给它
 */
public interface BookEntry {

    /**
     * @param duration 本次上报的阅读时长（毫秒）
     */
    void onReadDuration(long duration);
}
