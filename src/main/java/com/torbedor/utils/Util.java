package com.torbedor.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Sizes and shapes for the module's views.
 */
public class Util {

    public static int dipToPixel(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPixel2(Context context, float dip) {
        return dipToPixel(context, dip);
    }

    public static int dipToPixel2(float dip) {
        return com.torbedor.iReader.tools.Util.dipToPixel2(dip);
    }

    public static int dipToPixel2(int dip) {
        return com.torbedor.iReader.tools.Util.dipToPixel2(dip);
    }

    /**
     * A filled shape with an optional stroke.
     *
     * @param radii the eight corner radii (x, y pairs from top-left, clockwise)
     */
    public static GradientDrawable getShapeRoundBg(int strokeWidth, int strokeColor, float[] radii, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(radii);
        drawable.setColor(fillColor);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
