package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner at the end of a chapter (comments entry / ad slot); its content is bound per chapter.
 */
public class ChapterBannerView extends FrameLayout {

    private int mChapIndex = -1;

    public ChapterBannerView(Context context) {
        super(context);
    }

    public ChapterBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getChapIndex() {
        return mChapIndex;
    }

    public void setChapIndex(int chapIndex) {
        mChapIndex = chapIndex;
    }
}
