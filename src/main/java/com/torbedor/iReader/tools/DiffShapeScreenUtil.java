/*
 * Keeps screen-cutout insets in static fields shared by all callers. checkIfLeftNotchScreen reads
 * the window's DisplayCutout and fills these fields, and the getters only read what the last call
 * stored. Before API 28, or before any call, the fields keep their defaults: no cutout and zero
 * insets. setDisplayCutoutShortEdges lets the window draw into the cutout along the short edges.
 */
package com.torbedor.iReader.tools;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 异形屏（刘海、挖孔）适配
 */
public class DiffShapeScreenUtil {
    /** 当前是否为异形屏，由 checkIfLeftNotchScreen 测得 */
    public static boolean mIsDiffScreen = false;

    /** 异形屏顶部的默认留白 */
    public static int mDefaultPadding = Util.dipToPixel2(30);

    /** 左、上、右、下四边的留白 */
    private static final int[] sPadding = new int[4];

    /** 刘海在横屏左侧 */
    private static boolean sLeftNotch = false;

    public static boolean isDiffScreen() {
        return mIsDiffScreen;
    }

    public static boolean isNeedTopPadding() {
        return mIsDiffScreen && sPadding[1] > 0;
    }

    public static int[] getPaddingArray() {
        // Returns the live array, not a copy, so a caller that writes into it changes what every
        // getter reports.
        return sPadding;
    }

    public static int getLeftPadding() {
        // Zero unless the last check found a left inset.
        return sLeftNotch ? sPadding[0] : 0;
    }

    /** 允许内容延伸到刘海区域 */
    public static void setDisplayCutoutShortEdges(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    /** 根据窗口的 DisplayCutout 记下四边留白 */
    public static void checkIfLeftNotchScreen(Window window, View root) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        View decor = root != null ? root : window.getDecorView();
        // getRootWindowInsets is null until the view is attached to a window. That case is handled
        // like a screen without a cutout, and it clears the stored state.
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            mIsDiffScreen = false;
            sLeftNotch = false;
            sPadding[0] = sPadding[1] = sPadding[2] = sPadding[3] = 0;
            return;
        }
        mIsDiffScreen = true;
        sPadding[0] = cutout.getSafeInsetLeft();
        sPadding[1] = cutout.getSafeInsetTop();
        sPadding[2] = cutout.getSafeInsetRight();
        sPadding[3] = cutout.getSafeInsetBottom();
        sLeftNotch = sPadding[0] > 0;
        if (sPadding[1] > 0) {
            // Replaced only when there is a top inset, and not reset when a later check finds no
            // cutout.
            mDefaultPadding = sPadding[1];
        }
    }
}
