package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.ViewGroup;

/**
 * 透明状态栏容器接口
 */
public interface TransparentStatusBarHost {
    /**
     * 判断是否支持透明状态栏
     * @return true=支持，false=不支持
     */
    boolean isTransparentStatusBarAble();
    
    /**
     * 获取根视图
     * @return 根视图容器
     */
    ViewGroup getRootView();
}
