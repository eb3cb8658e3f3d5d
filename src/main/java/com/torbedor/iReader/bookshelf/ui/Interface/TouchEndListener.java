package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

/**
 * 触摸结束监听器接口
 */
public interface TouchEndListener {
    /**
     * The two end stages reported through the endStage argument of onTouchEnd.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    
    /**
     * @param endStage 结束阶段 {@link #VALUE_ONE} {@link #VALUE_TWO}
     * @param event 触摸事件
     */
    void onTouchEnd(int endStage, MotionEvent event);
}
