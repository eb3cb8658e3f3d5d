package com.torbedor.iReader.read.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.torbedor.iReader.read.Config.Config_Read_Theme;

/**
 * Redraws the open reading page after a reading setting changed, and gives colours derived from
 * the reading themes.
 */
public class ReadViewRefresher {

    /**
     * Colour of the status bar over the reading page; 0 while none has been set.
     */
    public static int statusBarColor;

    private static Runnable refreshListener;

    /**
     * The reading page registers here while it is shown (null when it goes).
     */
    public static void setRefreshListener(Runnable listener) {
        refreshListener = listener;
    }

    /**
     * Asks the reading page, if one is shown, to apply the settings again and redraw.
     */
    public static void refresh() {
        Runnable listener = refreshListener;
        if (listener != null) {
            listener.run();
        }
    }

    /**
     * Background colour of the theme.
     */
    public static int getThemeColor(String themeName) {
        Config_Read_Theme theme = Config_Read_Theme.loadTheme(themeName);
        return theme == null ? Color.WHITE : theme.bgColor;
    }

    /**
     * Text colour of the theme with the given alpha (0..1).
     */
    public static int getThemeColor(String themeName, float alpha) {
        return getThemeColorWithAlpha(themeName, alpha);
    }

    public static int getThemeColorWithAlpha(String themeName, float alpha) {
        Config_Read_Theme theme = Config_Read_Theme.loadTheme(themeName);
        return applyAlpha(theme == null ? Color.BLACK : theme.fontColor, alpha);
    }

    /**
     * The colour with its alpha replaced by alpha (0..1).
     */
    public static int applyAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /**
     * The colour with its own alpha multiplied by factor: 0x80 times 0.5 gives 0x40.
     */
    public static int adjustAlpha(int color, float factor) {
        int a = Math.round(Color.alpha(color) * factor);
        return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, a)) << 24);
    }

    /**
     * Moves the colour towards white by ratio (0 keeps it, 1 gives white); alpha is kept.
     */
    public static int shadeColor(int color, float ratio) {
        int r = Color.red(color) + Math.round((255 - Color.red(color)) * ratio);
        int g = Color.green(color) + Math.round((255 - Color.green(color)) * ratio);
        int b = Color.blue(color) + Math.round((255 - Color.blue(color)) * ratio);
        return Color.argb(Color.alpha(color), r, g, b);
    }

    public static void tintImage(ImageView imageView, int color) {
        if (imageView != null) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
