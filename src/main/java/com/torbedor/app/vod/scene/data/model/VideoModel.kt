package com.torbedor.app.vod.scene.data.model

/**
 * One video of the short play feed: an episode of a drama (collectionInfo) with its like and
 * collect state.
 */
open class VideoModel(
    var vid: String = "",
    var cover: String? = "",
    var playUrl: String? = "",
    var desc: String? = "",
    var duration: Long = 0,
    var cpId: String = "",
    var videoWidth: Int = 0,
    var videoHeight: Int = 0,
    var favor: Favor? = null,
    var collect: Favor? = null,
    var videoAuthor: VideoAuthor? = null,
    var collectionInfo: CollectionInfo? = null,
    var videoQuality: Quality? = null,
) {
    /** Position watched to, in ms. */
    var watchProgress: Long = 0

    /** Time watched, in ms. */
    var watchDuration: Long = 0

    /** Id of the episode. */
    var juJiId: Int = 0

    /** The episode has been taken down. */
    var isOffLine: Boolean = false

    /** The video comes from the Douyin short play SDK (not part of this build). */
    var isDouYinVideo: Boolean = false

    /** Playback of this video is to start at seekTo (ms). */
    var needSeek: Boolean = false
    var seekTo: Long = 0

    /**
     * Takes over what a newer copy of the same episode carries: its source, state and progress.
     */
    fun update(other: VideoModel) {
        vid = other.vid
        cover = other.cover
        playUrl = other.playUrl
        desc = other.desc
        duration = other.duration
        cpId = other.cpId
        videoWidth = other.videoWidth
        videoHeight = other.videoHeight
        favor = other.favor
        collect = other.collect
        videoAuthor = other.videoAuthor
        collectionInfo = other.collectionInfo
        videoQuality = other.videoQuality
        watchProgress = other.watchProgress
        watchDuration = other.watchDuration
        juJiId = other.juJiId
        isOffLine = other.isOffLine
        isDouYinVideo = other.isDouYinVideo
        needSeek = other.needSeek
        seekTo = other.seekTo
    }
}

/**
 * Like (or collect) state of a video: set by the user, and the count of all users.
 */
class Favor(
    var status: Boolean = false,
    var count: Int = 0,
)

class VideoAuthor(
    var authorCode: String = "",
    var authorName: String = "",
    var authorAvatar: String = "",
    var isFollow: Boolean = false,
)

/**
 * The drama an episode belongs to, and the episode's place in it.
 */
class CollectionInfo(
    var playName: String = "",
    var playId: String = "",
    var cover: String = "",
    var order: Int = 0,
    var collectionType: Int = 0,
    var currentCount: Int = 0,
    var recordNumber: String = "",
)

/**
 * A video quality: the short name ("720P") and the Chinese one ("高清").
 */
class Quality(
    var descP: String = "",
    var descZh: String = "",
)
