/*
 * Concrete shelf title bar that only sets its own layout: full width (-1), a fixed
 * TITLE_BAR_HEIGHT and horizontal orientation, applied from the base constructor through initView.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.torbedor.iReader.bookshelf.ui.ViewShelfHeadParent;

/**
 * @Description 书架头部View
 */

public class ShelfTitleBar extends BaseShelfTitleBar {

    public ShelfTitleBar(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        setLayoutParams(new LinearLayoutCompat.LayoutParams(-1, ViewShelfHeadParent.TITLE_BAR_HEIGHT));
        setOrientation(LinearLayout.HORIZONTAL);
    }
}
