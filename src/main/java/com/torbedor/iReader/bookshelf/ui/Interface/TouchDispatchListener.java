package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

/**
 * 触摸事件分发监听器接口
 */
public interface TouchDispatchListener {
    /**
     * The two dispatch stages reported through the dispatchStage argument of onTouchDispatch.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    
    /**
     * @param dispatchStage 分发阶段 {@link #VALUE_ONE} {@link #VALUE_TWO}
     * @param event 触摸事件
     */
    void onTouchDispatch(int dispatchStage, MotionEvent event);
}
