package com.torbedor.iReader.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The popup a guide is shown in; guideType tells which guide it is (0 when not set).
 */
public class GuidePopupWindow extends PopupWindow {

    public int guideType;

    public GuidePopupWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
