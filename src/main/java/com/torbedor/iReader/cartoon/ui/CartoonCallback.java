/*
 * Lets pop-ups query the reader's bottom views and hide its navigation bar after a refresh.
 */
package com.torbedor.iReader.cartoon.ui;

import android.view.View;

import java.util.ArrayList;

/**
 * 漫画阅读页提供给弹窗与菜单的回调：底部被占用的视图（弹幕、广告要让开），以及刷新后隐藏导航栏
 */
public interface CartoonCallback {
    ArrayList<View> getBottomView();

    void hideNavigationBarOnRefresh();
}
