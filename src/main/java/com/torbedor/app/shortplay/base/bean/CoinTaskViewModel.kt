package com.torbedor.app.shortplay.base.bean

import androidx.lifecycle.ViewModel

/**
 * Coin task state of the short-play pages of one activity.
 */
class CoinTaskViewModel : ViewModel() {
    /** Time (ms) watched so far towards the watch tasks. */
    var durationTime: Long = 0
}
