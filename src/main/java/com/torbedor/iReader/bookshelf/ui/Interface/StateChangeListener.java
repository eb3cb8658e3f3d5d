/*
 * A listener that is told a new state as an int, with two named values.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 状态变更监听器接口
 */
public interface StateChangeListener {
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    
    /**
     * @param state 新的状态值
     */
    void onStateChanged(int state);
}
