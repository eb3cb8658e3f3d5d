package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

/**
 * 触摸动作监听器接口
 */
public interface TouchActionListener {
    /**
     * Action types passed as actionType to onTouchAction; value and extra carry data for that
     * action.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    
    /**
     * @param actionType 动作类型 {@link #VALUE_ONE} {@link #VALUE_TWO}
     * @param event 触摸事件
     * @param value 动作值
     * @param extra 额外参数
     */
    void onTouchAction(int actionType, MotionEvent event, float value, long extra);
}
