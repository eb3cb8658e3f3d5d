package com.torbedor.app.shortplay.player.reload

import androidx.lifecycle.ViewModel
import com.torbedor.app.vod.scene.data.model.VideoModel

/**
 * Videos kept to show again when a feed is refreshed, instead of loading it anew.
 */
class ReloadViewModel : ViewModel() {
    var reloadItems: List<VideoModel>? = null
}
