package com.torbedor.app.shortplay.player.block

import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.model.Favor
import com.torbedor.app.vod.scene.data.model.VideoModel

/**
 * Like state of the episode on the page; publishes it under "like_status".
 */
class PlayLikeBlock : Block() {

    override fun onViewCreated() {
        super.onViewCreated()
        // Published under its class, so other blocks find it with getData.
        putData(this)
    }

    /**
     * Applies a like change made elsewhere; null means no change.
     */
    fun updateLikeStatus(status: Boolean?) {
        status ?: return
        val model = getData(VideoModel::class.java) ?: return
        val favor = model.favor ?: Favor().also { model.favor = it }
        if (favor.status != status) {
            favor.status = status
            favor.count = (favor.count + if (status) 1 else -1).coerceAtLeast(0)
        }
        putData("like_status", status)
    }

    /**
     * Publishes the like state again, e.g. after login.
     */
    fun refreshLikeStatus() {
        putData("like_status", getData(VideoModel::class.java)?.favor?.status ?: false)
    }
}
