package com.torbedor.app.shortplay.player.interf

/**
 * What the short-play player takes from the mine side; TAG is the log tag of its sync logs.
 */
class MineProvider {
    val TAG = "MineProvider"
}
