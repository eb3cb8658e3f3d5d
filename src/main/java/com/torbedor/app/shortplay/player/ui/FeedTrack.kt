package com.torbedor.app.shortplay.player.ui

import com.torbedor.app.shortplay.player.ui.fragment.BaseRedPackAndAdFragment

/**
 * Page type of a feed's events: the bottom tab it is under ("短剧" for the theater feed).
 */
fun getEventPageType(fragment: BaseRedPackAndAdFragment<*>): String {
    val barTab = fragment.barTab
    if (!barTab.isNullOrEmpty()) {
        return barTab
    }
    return if (fragment.getFromSource() == "theater") "短剧" else "书城"
}

/**
 * The recommendation a feed shows, named by its top tab.
 */
fun getRecommendType(fragment: BaseRedPackAndAdFragment<*>): String {
    return fragment.topTab ?: ""
}
