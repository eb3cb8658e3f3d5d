package com.torbedor.iReader.tools.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 状态栏文字颜色（亮/暗）设置
 */
public class StatusBarUtil {
    /** 0 不支持，1 仅可半透明，2 及以上可设置文字深浅 */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TRANSLUCENT = 1;
    public static final int TYPE_ANDROID_M = 2;

    public static int mCurrentStatusBarType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? TYPE_ANDROID_M
            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? TYPE_TRANSLUCENT : TYPE_NONE;

    /** 不能设置状态栏文字颜色时用来压暗状态栏的颜色 */
    private static final int STATUS_BAR_COVER_COLOR = 0x33000000;

    public static boolean supportSetStatusBarMode() {
        return mCurrentStatusBarType >= TYPE_ANDROID_M;
    }

    /** 不能改文字颜色，就要在状态栏下画一层遮罩 */
    public static boolean needDrawStatusBarCover() {
        return mCurrentStatusBarType == TYPE_TRANSLUCENT;
    }

    public static int getStatusBarCoverColor() {
        return needDrawStatusBarCover() ? STATUS_BAR_COVER_COLOR : 0;
    }

    /**
     * @param isDarkMode true 状态栏为暗色背景（浅色文字），false 为浅色背景（深色文字）
     */
    public static void setStatusBarMode(Activity activity, boolean isDarkMode) {
        if (activity == null) {
            return;
        }
        setStatusBarLightMode(activity.getWindow(), !isDarkMode);
    }

    /** light 为 true 时状态栏文字为深色 */
    public static void setStatusBarLightMode(Window window, boolean light) {
        if (window == null || !supportSetStatusBarMode()) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
