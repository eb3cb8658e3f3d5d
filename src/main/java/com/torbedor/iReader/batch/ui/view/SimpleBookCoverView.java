package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain cover (banners): the image only, with rounded corners, no shadow or badge.
 */
public class SimpleBookCoverView extends BookCoverView {

    public SimpleBookCoverView(Context context) {
        this(context, null);
    }

    public SimpleBookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowShadow(false);
        setCornerVisibility(true, true, true, true);
    }
}
