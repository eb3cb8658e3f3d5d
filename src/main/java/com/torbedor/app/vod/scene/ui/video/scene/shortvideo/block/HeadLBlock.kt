package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.model.VideoModel

/**
 * Author head of the video page; publishes the follow state under "follow_status".
 */
class HeadLBlock : Block() {

    override fun onViewCreated() {
        super.onViewCreated()
        // Published under its class, so other blocks find it with getData.
        putData(this)
    }

    /**
     * Applies a follow change made elsewhere; null means no change.
     */
    fun updateFollowStatus(status: Boolean?) {
        status ?: return
        getData(VideoModel::class.java)?.videoAuthor?.isFollow = status
        putData("follow_status", status)
    }
}
