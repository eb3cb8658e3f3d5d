package com.torbedor.app.shortplay.base.bean

/**
 * Positions of the short play pages.
 */
object CollectPluginInfo {
    /** A position no page has: nothing is selected yet. */
    const val initIndex = -1
}
