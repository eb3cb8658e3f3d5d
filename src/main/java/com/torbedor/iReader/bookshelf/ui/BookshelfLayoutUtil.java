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

    /**
     * Taken off a touch's Y on the shelf grid before it is matched to a cell: the extra top margin
     * the speed layout gives the covers over the normal 12dp (0 otherwise).
     */
    public static int getTouchOffset() {
        return getCoverMarginTop() - Util.dipToPixel2(12);
    }

    public static int getCoverMarginBottom() {
        int margin = Util.dipToPixel2(0);
        if (MultiPackageUtil.isSpeed()) {
            margin = Util.dipToPixel2(12);
        }
        return margin;
    }

}
