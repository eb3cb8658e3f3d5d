/*
 * Defines the page-list operations both reading modes implement, so the reader fills either list
 * the same way. The two default methods express end-of-book and the first fill through the
 * sentinel methods.
 */
package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.cartoon.CartoonPaintHead;

import java.util.List;

/**
 * 翻页与滚动两种模式共用的页面数据：真实页夹在头尾两个哨兵页之间（index 为 MIN_VALUE / MAX_VALUE），
 * 显示到哨兵页时加载相邻的章节。
 */
public interface CartoonPageAdapter {

    void addSentinels();

    void removeTailSentinel();

    void removeHeadSentinel();

    void appendData(List<CartoonPaintHead.Page> pages);

    void prependData(List<CartoonPaintHead.Page> pages);

    int getHeadChapterId();

    int getTailChapterId();

    int findPositionOfChapter(int chapterId, int index);

    int getSize();

    List<CartoonPaintHead.Page> getData();

    CartoonPaintHead.Page get(int position);

    void setData(List<CartoonPaintHead.Page> data);

    void clearData();

    /** 已到最后一章：去掉尾哨兵，不再往后加载 */
    default void appendEndPage() {
        removeTailSentinel();
    }

    /** 还没有数据时先放上头尾哨兵 */
    default void prepareSentinels() {
        // Adds sentinels only to an empty list, so calling it again after pages have arrived does
        // not wipe them.
        if (getSize() == 0) {
            addSentinels();
        }
    }
}
