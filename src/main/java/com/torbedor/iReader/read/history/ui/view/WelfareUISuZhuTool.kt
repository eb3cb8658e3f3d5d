/*
 * Picks the empty-state button's background drawable from the host app's package name.
 */
package com.torbedor.iReader.read.history.ui.view

import com.dj.cihuai.R
import com.torbedor.iReader.plugin.PluginRely

/**
 *
 * @ClassName:      WelfareUISuZhuTool
 *
 */
object WelfareUISuZhuTool {


    /**
     * The checks run in order. A null or empty name, any listed suffix, or a name that matches
     * nothing all give selector_bg_retry_sz. One package, compared for exact equality, gets the xd
     * variant, and names ending in freeChaseBook get the yb variant.
     */
    fun getSwipeRefreshColor(): Int {
        val packageName = PluginRely.getPackageName()
        if (packageName.isNullOrEmpty()) {
            return R.drawable.selector_bg_retry_sz
        } else if (packageName.endsWith("com.vellelor.iReader.dj")
            || packageName.endsWith("iReader.dj.speed")
            || packageName.endsWith("dj.sevenRead")
            || packageName.endsWith("iReader.dj.freeZhuiDu")
            || packageName.endsWith("com.idejian.LangYRead")
            || packageName.endsWith("cata.dryd")
            || packageName.endsWith("cata.zyts")
        ) {
            return R.drawable.selector_bg_retry_sz
        } else if (packageName == ("com.idejian.xianRead")) {
            return R.drawable.selector_bg_retry_xd_sz
        } else if (packageName.endsWith("iReader.dj.freeChaseBook")) {
            return R.drawable.selector_bg_retry_yb_sz
        }
        return R.drawable.selector_bg_retry_sz
    }

}
