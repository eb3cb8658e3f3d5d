package com.torbedor.iReader.read.Book;

/**
 * The reading coin task as the retention tip shows it: the tip text, the id of the next task
 * (empty when none is left), whether coins wait to be collected, and the coins in all.
 */
public class CoinState {

    public final CharSequence tips;
    public final String taskId;
    public final boolean needGet;
    public final int total;

    public CoinState(CharSequence tips, String taskId, boolean needGet, int total) {
        this.tips = tips;
        this.taskId = taskId;
        this.needGet = needGet;
        this.total = total;
    }

    public CharSequence getTips() {
        return tips;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isNeedGet() {
        return needGet;
    }

    public int getTotal() {
        return total;
    }
}
