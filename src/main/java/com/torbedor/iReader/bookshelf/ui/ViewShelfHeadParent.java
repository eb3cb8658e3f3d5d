/*
 * A plain FrameLayout that also exposes the title-bar height (48 dp) and head height (44 dp) as
 * pixel values. Both are computed once at class load and shared with other shelf code.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * 书架头部：标题栏下方的阅读时长与签到入口。网格书架按它的底边计算拖书的上边界。
 */
public class ViewShelfHeadParent extends FrameLayout {

    /** 书架标题栏高度 */
    public static int TITLE_BAR_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 48);
    /** 头部（阅读时长、签到）高度 */
    public static int HEAD_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 44);

    public ViewShelfHeadParent(Context context) {
        super(context);
    }

    public ViewShelfHeadParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
