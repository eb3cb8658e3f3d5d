package com.torbedor.ui.widget.magicindicator.buildins

import android.content.Context

/**
 * Screen measures for the indicator widgets.
 */
object UIUtil {

    /** Width of the screen in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
