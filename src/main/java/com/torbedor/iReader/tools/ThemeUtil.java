/*
 * Builds flat ColorDrawable backgrounds from two colour resources, each passed through
 * Util.getNightColor so night mode darkens it. A new drawable is created on every call, reading
 * the night flag at that moment.
 */
package com.torbedor.iReader.tools;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

/**
 * 主题相关的背景
 */
public class ThemeUtil {

    /** 内容区背景，夜间模式压暗 */
    public static Drawable getContentBackground() {
        return new ColorDrawable(Util.getNightColor(APP.getResources().getColor(R.color.color_common_background)));
    }

    /** 标题栏背景 */
    public static Drawable getTitleBarBackground() {
        return new ColorDrawable(Util.getNightColor(APP.getResources().getColor(R.color.color_common_theme_background)));
    }
}
