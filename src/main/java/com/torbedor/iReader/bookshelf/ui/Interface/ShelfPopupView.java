/*
 * Contract for a popup on the shelf. Callers can ask whether it can show or is showing, compare
 * priorities, reach its host fragment, and drive show and dismiss plus the attach and release
 * hooks.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 书架弹出视图接口
 */
public interface ShelfPopupView {
    /**
     * Six distinct state values, from 1 to 6; no method in this interface takes or returns them.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    
    /**
     * 判断是否可以显示
     * @return true=可以显示，false=不可显示
     */
    boolean canShow();
    
    /**
     * 判断是否正在显示
     * @return true=正在显示，false=未显示
     */
    boolean isShowing();
    
    /**
     * 获取优先级
     */
    int getPriority();
    
    /**
     * 获取关联的Fragment
     */
    BaseFragment getFragment();
    
    /**
     * 显示弹出视图
     */
    void show();
    
    /**
     * 隐藏弹出视图
     */
    void dismiss();
    
    void onAttach();
    
    void onRelease();
}
