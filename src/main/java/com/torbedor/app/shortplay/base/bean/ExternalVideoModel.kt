package com.torbedor.app.shortplay.base.bean

import com.torbedor.app.vod.scene.data.model.CollectionInfo
import com.torbedor.app.vod.scene.data.model.Favor
import com.torbedor.app.vod.scene.data.model.Quality
import com.torbedor.app.vod.scene.data.model.VideoAuthor
import com.torbedor.app.vod.scene.data.model.VideoModel

/**
 * A feed video made from the app server's data (an episode or a saved video item).
 */
class ExternalVideoModel(
    vid: String = "",
    cover: String? = "",
    playUrl: String? = "",
    desc: String? = "",
    duration: Long = 0,
    cpId: String = "",
    videoWidth: Int = 0,
    videoHeight: Int = 0,
    favor: Favor? = null,
    collect: Favor? = null,
    videoAuthor: VideoAuthor? = null,
    collectionInfo: CollectionInfo? = null,
    videoQuality: Quality? = null,
) : VideoModel(
    vid, cover, playUrl, desc, duration, cpId, videoWidth, videoHeight,
    favor, collect, videoAuthor, collectionInfo, videoQuality
)
