package com.torbedor.app.shortplay.player.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Like and collect changes made on one page, for the other pages of the activity to re-apply.
 * Likes are keyed by "playId_order", collects by playId; the value is the new state.
 */
class LikeAndCollectSync : ViewModel() {
    val likeChangeMap: MutableMap<String, Boolean> = HashMap()
    val collectChangeMap: MutableMap<String, Boolean> = HashMap()
}
