/*
 * Builds a rectangular GradientDrawable in code with one corner radius, a solid fill and an
 * optional border, with all sizes in pixels.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.drawable.GradientDrawable;

/**
 * 代码里画背景：圆角矩形，可带描边
 */
public class ShapeDrawableUtil {

    private ShapeDrawableUtil() {
    }

    /**
     * strokeWidth 描边宽（像素），strokeColor 描边色，radius 圆角（像素），fillColor 填充色
     */
    public static GradientDrawable createShapeDrawable(int strokeWidth, int strokeColor, int radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        // A zero or negative width skips setStroke, so the shape has no border and strokeColor is
        // not used.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
