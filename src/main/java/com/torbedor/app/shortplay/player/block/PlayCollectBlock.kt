package com.torbedor.app.shortplay.player.block

import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.model.Favor
import com.torbedor.app.vod.scene.data.model.VideoModel

/**
 * Collect state of the drama on the page; publishes it under "collect_status".
 */
class PlayCollectBlock : Block() {

    override fun onViewCreated() {
        super.onViewCreated()
        // Published under its class, so other blocks find it with getData.
        putData(this)
    }

    /**
     * Applies a collect change made elsewhere; null means no change.
     */
    fun updateCollectStatus(status: Boolean?) {
        status ?: return
        val model = getData(VideoModel::class.java) ?: return
        val collect = model.collect ?: Favor().also { model.collect = it }
        if (collect.status != status) {
            collect.status = status
            collect.count = (collect.count + if (status) 1 else -1).coerceAtLeast(0)
        }
        putData("collect_status", status)
    }

    /**
     * Publishes the collect state again, e.g. after login.
     */
    fun refreshCollectStatus() {
        putData("collect_status", getData(VideoModel::class.java)?.collect?.status ?: false)
    }
}
