package com.torbedor.iReader.online;

import com.dj.cihuai.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * Colors of loading spinners (pull to refresh, image loading) taken from the current theme.
 */
public class ThemeColorUtil {

    public static int[] getSchemeColors() {
        return new int[]{ThemeManager.getInstance().getColor(R.color.theme_color_font)};
    }
}
