package com.torbedor.iReader.bookshelf.ui;

import android.graphics.drawable.GradientDrawable;

import com.kwad.sdk.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.Util;

public class BookshelfLayoutUtil {

    public static GradientDrawable createWhiteRoundDrawable() {
        return (GradientDrawable) ShelfDrawables.createRoundDrawable(Util.dipToPixel2(20),
                Util.dipToPixel2(20), 0F, 0F, APP.getResources().getColor(R.color.white));
    }

    /**
     * When MultiPackageUtil.isSpeed() holds, covers sit much lower: 110.2dp on top and 12dp below
     * instead of 12dp and 0.
     */
    public static int getCoverMarginTop() {
        int margin = Util.dipToPixel2(12);
        if (MultiPackageUtil.isSpeed()) {
            margin = Util.dipToPixel2(110.2F);
        }
        return margin;
    }

    public static int getCoverMarginBottom() {
        int margin = Util.dipToPixel2(0);
        if (MultiPackageUtil.isSpeed()) {
            margin = Util.dipToPixel2(12);
        }
        return margin;
    }

}
