/*
 * Reuses the shelf book cell but returns zero top image padding. The cover therefore starts at the
 * cell's top edge and the cell is shorter.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 短剧格子：没有书架格子顶部的角标留白，格子更矮。
 */
public class DramaImageView extends BookImageView {

    public DramaImageView(Context context) {
        super(context);
    }

    public DramaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getImagePaddingTop() {
        return 0;
    }
}
