package com.torbedor.iReader.read.util;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The text direction chosen in the reading settings.
 */
public class LayoutModeUtil {

    /**
     * True when books are laid out vertically (columns right to left).
     */
    public static boolean isVertical() {
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }
}
