/*
 * Builds filled rounded-rectangle GradientDrawables, either with a uniform radius and optional
 * stroke or with per-corner radii; every call returns a new drawable.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.drawable.GradientDrawable;

/**
 * 纯色圆角背景
 */
public final class ShelfDrawables {

    private ShelfDrawables() {
    }

    /**
     * 带描边的圆角矩形
     */
    public static GradientDrawable createRoundDrawable(int strokeWidth, int strokeColor, int radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        // A width of 0 or less gives a fill-only shape, which both convenience methods below rely
        // on by passing 0.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /**
     * 四个角各自的圆角：左上、右上、右下、左下
     */
    public static GradientDrawable createRoundDrawable(float topLeft, float topRight, float bottomRight, float bottomLeft, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable expects eight values, an x and y radius per corner clockwise from
        // top-left, so each radius is repeated to keep the corners circular.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setColor(fillColor);
        return drawable;
    }

    public static GradientDrawable createRoundRectDrawable(int radius, int fillColor) {
        // Same result as getRoundedBackground: no stroke, one radius for all corners.
        return createRoundDrawable(0, 0, radius, fillColor);
    }

    public static GradientDrawable getRoundedBackground(int radius, int fillColor) {
        return createRoundDrawable(0, 0, radius, fillColor);
    }
}
