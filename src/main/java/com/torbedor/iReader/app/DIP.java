/*
 * Converts a few dp sizes to pixels once, when the class loads.
 */
package com.torbedor.iReader.app;

/**
 * 常用的 dp 尺寸换算成的像素值（按屏幕密度，不随系统字体缩放）
 */
public class DIP {

    public static final int DIP2 = dip(2);
    public static final int DIP6 = dip(6);
    public static final int DIP12 = dip(12);

    private static int dip(int dp) {
        float density = APP.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: at density 2.75, 6 dp gives 16.5 + 0.5,
        // which is 17 px.
        return (int) (dp * density + 0.5f);
    }
}
