/*
 * Holds the left and right cover-background padding in pixels, each converted once from 6 dp at
 * class load.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * 书架格子的公共尺寸：书封背景左右留白
 */
public final class ViewConstKt {
    public static final int BOOK_PADDING_BG_LEFT = Util.dipToPixel2(APP.getAppContext(), 6);
    public static final int BOOK_PADDING_BG_RIGHT = Util.dipToPixel2(APP.getAppContext(), 6);

    private ViewConstKt() {
    }
}
