package com.torbedor.iReader.ui.view.widget;

public interface OnPullDownListener {

    /**
     * @param percent                下拉进度 0..1
     * @param distanceY              下拉距离
     * @param mListViewContentHeight 内容高度
     * @param mMaxPullDistance       最大下拉距离
     */
    void onPullDown(float percent, int distanceY, int mListViewContentHeight, int mMaxPullDistance);
}
