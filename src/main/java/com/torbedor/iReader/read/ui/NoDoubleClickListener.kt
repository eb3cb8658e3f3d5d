package com.torbedor.iReader.read.ui

import android.os.SystemClock
import android.view.View

/** Clicks closer than this to the last accepted click on the same view are dropped. */
private const val NO_DOUBLE_CLICK_INTERVAL = 500L

/**
 * Sets a click listener that ignores a repeated click on this view within
 * NO_DOUBLE_CLICK_INTERVAL ms of the last accepted one.
 */
fun View.setNoDoubleClickListener(listener: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (lastClickTime != 0L && now - lastClickTime < NO_DOUBLE_CLICK_INTERVAL) {
                return
            }
            lastClickTime = now
            listener(v)
        }
    })
}
