package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 状态变更监听器接口
 */
public interface StatusChangeListener {
    /**
     * The two status values reported through the status argument of onStatusChanged.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    
    /**
     * @param status 新状态值 {@link #VALUE_ONE} {@link #VALUE_TWO}
     */
    void onStatusChanged(int status);
}
