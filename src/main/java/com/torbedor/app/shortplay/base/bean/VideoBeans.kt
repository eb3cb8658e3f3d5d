package com.torbedor.app.shortplay.base.bean

import com.torbedor.app.vod.scene.data.model.CollectionInfo
import com.torbedor.app.vod.scene.data.model.Favor
import com.torbedor.app.vod.scene.data.model.Quality

/**
 * Follow, like and collect state of a video as the server sends it: 2 is set, 1 is not set.
 */
class SocializeInfoBean(
    var is_follow: Int = 1,
    var is_like: Int = 1,
    var is_collect: Int = 1,
    var like_count: Int = 0,
    var collect_count: Int = 0,
)

class VideoAuthorInfo(
    var author_code: String = "",
    var author_name: String = "",
    var avatar: String = "",
)

/**
 * The drama of a video item: id, name, type, episode count, cover and episode name.
 */
class CollectionEntity(
    var collection_id: String = "",
    var collection_name: String = "",
    var collection_type: String = "0",
    var current_count: String = "0",
    var episode_cover: String = "",
    var associated_episode_name: String = "",
)

/**
 * One episode of a drama from the episode list. online_status 4 is offline.
 */
class Episode(
    var id: Long = 0,
    var play_id: String = "",
    var play_name: String = "",
    var play_cover: String = "",
    var cover: String = "",
    var order: Int = 0,
    var online_status: Int = 0,
    var socialize_info: SocializeInfoBean? = null,
)

/**
 * A video item as saved and reported: the video, its watch progress and its drama.
 */
class VideoItemBean(
    var series_id: String = "",
    var reader_id: String? = "",
    var video_code: String = "",
    var video_title: String = "",
    var ut_id_book: String = "",
    var ut_id_list: String = "",
    var ut_id_ele: String = "",
    var ut_id_category: String = "",
    var ut_id_choice: Int = 0,
    var ut_column_type: String = "",
    var video_duration: Long = 0,
    var first_frame_url: String? = "",
    var video_cover: String? = "",
    var video_w: Int = 0,
    var video_h: Int = 0,
    var video_code_ori: Int = 0,
    var vid_ori: String = "",
    var first_frame_cache_key: String = "",
    var update_time: Long = 0,
    var watch_progress: Long = 0,
    var order: Int = 0,
    var watch_duration: Long = 0,
    var video_quality: Quality? = null,
    var social_info_bean: SocializeInfoBean? = null,
    var author_info: VideoAuthorInfo? = null,
    var collection_entity: CollectionEntity? = null,
) {
    val favor: Favor
        get() = Favor(social_info_bean?.is_like == 2, social_info_bean?.like_count ?: 0)

    val collect: Favor
        get() = Favor(social_info_bean?.is_collect == 2, social_info_bean?.collect_count ?: 0)

    val collectionInfo: CollectionInfo?
        get() = collection_entity?.let {
            CollectionInfo(
                playName = it.collection_name,
                playId = it.collection_id,
                cover = it.episode_cover,
                order = order,
                collectionType = it.collection_type.toIntOrNull() ?: 0,
                currentCount = it.current_count.toIntOrNull() ?: 0,
                recordNumber = it.associated_episode_name,
            )
        }
}
