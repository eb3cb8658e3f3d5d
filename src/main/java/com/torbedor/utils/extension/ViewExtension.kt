package com.torbedor.utils.extension

import android.content.res.Resources
import android.view.View

/**
 * Size and visibility helpers of the short play module.
 */

/** dp to pixels, by the system density. */
fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

/** The same as dpToPx: the pixel size of dp. */
fun getDp(dp: Int): Float = dpToPx(dp)

fun getDp(dp: Float): Float = dpToPx(dp)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE
