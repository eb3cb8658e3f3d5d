/*
 * Converts design units to pixels by scaling against a 360-wide, 640-high layout using
 * SelectBookConfig's screen size, optionally adding the dp50 margin or a top inset.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

public class SizeCalculator {
    private static float cachedTopInset;

    public static float getTopInset() {
        // Zero doubles as "not computed", so a zero result is recomputed on the next call. For
        // 1080×2340: (2340 − 1920) / 2 × 0.8 = 168, plus topOffset.
        if (cachedTopInset == 0.0f) {
            float aspectRatio = 1.7777778f;
            float halfExtraHeight = (SelectBookConfig.screenHeight - SelectBookConfig.screenWidth * aspectRatio) / 2.0f;
            float scaledInset = (halfExtraHeight * 0.8f);
            cachedTopInset = scaledInset;
            if (scaledInset < 0) {
                cachedTopInset = 0.0f;
            }
            cachedTopInset += SelectBookConfig.topOffset;
        }
        return cachedTopInset;
    }

    public static int toWidthPx(float width) {
        return (int) (width / 360.0f * SelectBookConfig.screenWidth);
    }

    public static int toWidthPxWithMargin(int width) {
        return (int) (width / 360.0f * SelectBookConfig.screenWidth + SelectBookConfig.dp50);
    }

    public static int toHeightPx(int height) {
        return (int) (height / 640.0f * SelectBookConfig.screenHeight);
    }

    public static int toHeightPxWithInset(int height) {
        return (int) (height / 640.0f * SelectBookConfig.screenHeight + getTopInset());
    }

}
