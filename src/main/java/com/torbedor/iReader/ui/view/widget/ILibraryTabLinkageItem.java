package com.torbedor.iReader.ui.view.widget;

/**
 * A bookstore channel page that drives the store's toolbar: its tab colors, its scroll (toolbar
 * alpha) and its pull-down (toolbar fades while pulling).
 */
public interface ILibraryTabLinkageItem {

    int getSelectedTabColor();

    int getUnSelectedTabColor();

    /** 页面当前的纵向滚动距离 */
    int getCustomScrollY();

    /** 下拉进度，0 未下拉，1 拉到最大距离 */
    float getPullDownPercent();

    /** 工具条是否收起（只显示 tab 与搜索图标） */
    boolean isRetrenchToolBar();

    void setOnPullDownListener(OnPullDownListener listener);

    void setOnScrollChangedListener(OnScrollChangedListener listener);

    void setOnTabColorChangeListener(OnTabColorChangeListener listener);
}
