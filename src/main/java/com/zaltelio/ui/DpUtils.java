package com.zaltelio.ui;

import com.zaltelio.utils.BaseUtils;

/**
 * dp to pixel conversion for the module's views.
 */
public class DpUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * BaseUtils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
