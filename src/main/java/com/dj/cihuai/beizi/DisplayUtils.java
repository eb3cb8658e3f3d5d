/*
 * Static helpers that read the default display's width in pixels and convert pixels to
 * density-independent pixels.
 */
package com.dj.cihuai.beizi;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;

    }

    public static int pxToDp(Context context, int px) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Divides by the density and adds 0.5 before the int cast, which rounds to the nearest
        // whole number for positive input; e.g. 301 px at density 2.0 gives 150.5 + 0.5 = 151.0,
        // so 151.
        int dp = (int) (px / dm.density + 0.5f);
        return dp;
    }
}
