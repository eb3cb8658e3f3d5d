/*
 * Computes a default font size and line spacing values in inches for the reader, tuned by the
 * screen's vertical DPI. getDefaultFontSize converts a fixed 23 dp size to pixels, trims it on
 * dense screens and converts the result to inches. The spacing methods return that size when
 * BookshelfDefaultsManager.shouldUseDefaultFontSize() is true, and otherwise fixed constants
 * chosen by DPI band.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.BookshelfDefaultsManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ReadTextMetrics {

    private static final float FONT_SIZE_DP = 23.0F;
    private static final float DEFAULT_SPACING_SMALL = 0.1506F;
    private static final float DEFAULT_SPACING = 0.1776F;

    private static final float SPACING_EXTRA_LARGE = 0.2436F;
    private static final float SPACING_LARGE = 0.2076F;
    private static final float SPACING_MEDIUM = 0.185F;

    private static final float SPACING_DPI_475 = 0.1456F;

    private static final float SPACING_DPI_435 = 0.1601F;

    private static final float SPACING_DPI_510 = 0.1829F;

    public static float getDefaultFontSize() {

        int fontSize = Util.dipToPixel2(FONT_SIZE_DP);
        LOG.I("getDefaultFontSize","sp2px: "+fontSize);
        float ydpi = DeviceInfor.getDensityDpiY();
        LOG.I("getDefaultFontSize","ydpi: "+ydpi);
        float density = DeviceInfor.getDensity();
        LOG.I("getDefaultFontSize","getDensity: "+density);
        float densityScaled = DeviceInfor.getScaledDensity();
        LOG.I("getDefaultFontSize","getScaledDensity: "+densityScaled);

        // At a ydpi of 480 the pixel size drops by 1, at 500 or more by 2, and below 400 it is
        // unchanged.
        if (ydpi >= 500) {
            fontSize -= 2;
        } else if (ydpi >= 400){
            fontSize -= 1;
        }
        float fontSizeIn = Util.pixelToIn(APP.getAppContext(), fontSize);
        // A non-positive conversion result falls back to 0.1506, the same value
        // getDefaultLineSpacing returns when defaults are off.
        if(fontSizeIn <= 0){
            return 0.1506F;
        }
        return  fontSizeIn;
    }

    public static float getDefaultLineSpacing() {
        float fontSizeIn =  0.1506F;
        if (BookshelfDefaultsManager.shouldUseDefaultFontSize()){
            fontSizeIn= getDefaultFontSize();
        }
        return  fontSizeIn;
    }


    public static float getLineSpacingByDpi(){
        float fontSizeIn =  0.1776F;
        if (BookshelfDefaultsManager.shouldUseDefaultFontSize()){
            fontSizeIn= getDefaultFontSize();
        }else {
            float ydpi = DeviceInfor.getDensityDpiY();
            // Only the bands 435–445 and 475–485 change the value; a ydpi of 450 or 500 keeps
            // 0.1776.
            if(ydpi >= 435 && ydpi <= 445){
                fontSizeIn= 0.1601F;
            }else if(ydpi >= 475 && ydpi <= 485){
                fontSizeIn= SPACING_DPI_475;
            }
        }
        return  fontSizeIn;
    }

    public static float getLineSpacingForDpi(){
        float fontSizeIn =  SPACING_MEDIUM;
        if (BookshelfDefaultsManager.shouldUseDefaultFontSize()){
            fontSizeIn= getDefaultFontSize();
        }else {
            float ydpi = DeviceInfor.getDensityDpiY();
            // Only a ydpi from 510 to 520 gives 0.1829; any other ydpi keeps SPACING_MEDIUM, which
            // is 0.185.
            if(ydpi >= 510 && ydpi <= 520){
                fontSizeIn = SPACING_DPI_510;
            }
        }
        return  fontSizeIn;
    }

    /**
     * These are fixed values that depend neither on DPI nor on shouldUseDefaultFontSize.
     */
    public static float getLargeLineSpacing() {
        return  SPACING_LARGE;
    }

    public static float getExtraLargeLineSpacing(){
        return SPACING_EXTRA_LARGE;
    }
}
