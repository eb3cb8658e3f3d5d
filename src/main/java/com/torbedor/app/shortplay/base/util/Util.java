package com.torbedor.app.shortplay.base.util;

/**
 * Size helpers of the short play pages.
 */
public class Util {

    /**
     * Dip to pixels at the screen density.
     */
    public static int dipToPixel2(int dip) {
        return com.torbedor.iReader.tools.Util.dipToPixel2(dip);
    }
}
