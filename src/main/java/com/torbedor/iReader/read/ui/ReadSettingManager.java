package com.torbedor.iReader.read.ui;

import android.util.SparseBooleanArray;

/**
 * Auto-buy (auto order) choices made while reading, per book id, kept until the reader leaves the
 * book: the reading page applies them to the book record when it closes.
 */
public class ReadSettingManager {

    private static final ReadSettingManager INSTANCE = new ReadSettingManager();

    private final SparseBooleanArray autoOrders = new SparseBooleanArray();

    public static ReadSettingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setAutoOrder(int bookId, boolean autoOrder) {
        autoOrders.put(bookId, autoOrder);
    }

    /**
     * The auto-buy switch of the settings list: the same choice.
     */
    public void setAutoBuyState(int bookId, boolean autoBuy) {
        setAutoOrder(bookId, autoBuy);
    }

    public synchronized boolean hasAutoOrder(int bookId) {
        return autoOrders.indexOfKey(bookId) >= 0;
    }

    public boolean hasAutoOrderRecord(int bookId) {
        return hasAutoOrder(bookId);
    }

    public synchronized boolean isAutoOrder(int bookId) {
        return autoOrders.get(bookId, false);
    }

    public synchronized void clear() {
        autoOrders.clear();
    }
}
