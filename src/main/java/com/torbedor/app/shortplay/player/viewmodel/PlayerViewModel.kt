package com.torbedor.app.shortplay.player.viewmodel

import androidx.lifecycle.ViewModel
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.data.model.VideoModel

/**
 * Player state shared by the blocks of the short-play pages of one activity.
 */
class PlayerViewModel : ViewModel() {

    /**
     * Social state (like, collect, follow) of video vid after the account changed: what the video
     * holds belongs to the previous account, so it is cleared and published again to the blocks.
     */
    fun videoSocial(vid: String?, authorCode: String?, blockManager: BlockManager?) {
        val manager = blockManager ?: return
        val model = manager.getData(VideoModel::class.java.name) as? VideoModel ?: return
        if (vid == null || model.vid != vid) {
            return
        }
        model.favor?.status = false
        model.collect?.status = false
        model.videoAuthor?.takeIf { it.authorCode == authorCode }?.isFollow = false
        manager.putData("like_status", false)
        manager.putData("collect_status", false)
        manager.putData("follow_status", false)
    }
}
