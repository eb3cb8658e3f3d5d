package com.torbedor.app.shortplay.base.view

import com.torbedor.iReader.app.APP
import com.torbedor.iReader.widget.floatingview.SerialFloatingManager

/**
 * Access of the short play pages to the floating reward view.
 */
object FloatManagerProxy {

    /**
     * Shows or hides the floating reward view for the tab now on top.
     */
    @JvmStatic
    fun refreshCurrentFloat() {
        val activity = APP.getCurrActivity() ?: return
        SerialFloatingManager.changeClickRewardFloatingViewVisibility(SerialFloatingManager.getTabSource(activity), activity)
    }
}
