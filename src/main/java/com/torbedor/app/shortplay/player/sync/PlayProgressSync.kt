package com.torbedor.app.shortplay.player.sync

import com.torbedor.app.vod.scene.data.model.VideoModel

/**
 * The video last played on another page (with its progress), for the feed to take over when it
 * comes back.
 */
object PlayProgressSync {
    @JvmStatic
    var currentVideoItem: VideoModel? = null
}
