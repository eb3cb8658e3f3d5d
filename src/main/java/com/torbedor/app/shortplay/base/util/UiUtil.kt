package com.torbedor.app.shortplay.base.util

import android.os.SystemClock
import android.view.View

/**
 * View helpers of the short play pages.
 */
object UiUtil {

    /**
     * Sets a click listener that ignores a click coming within interval ms of the last one taken.
     */
    @JvmStatic
    fun setOnSingleClick(view: View, interval: Long, onClick: (View) -> Unit) {
        var lastClick = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= interval) {
                lastClick = now
                onClick(it)
            }
        }
    }
}
