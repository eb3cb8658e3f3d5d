package com.torbedor.app.shortplay.player.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Playback requests shared by the feeds of one activity. The value names the feed they are for:
 * 2 the theater feed, 1 the others.
 */
class FeedPlayerViewModel : ViewModel() {
    val pausePlay = MutableLiveData<Int>()
    val resumePlay = MutableLiveData<Int>()

    /** Follow changes made on one page, by author code; the value is the new state. */
    val followChangeMap: MutableMap<String, Boolean> = HashMap()
}
