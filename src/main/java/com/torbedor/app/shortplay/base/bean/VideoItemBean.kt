/*
 * Converts between the playback model ExternalVideoModel and the storable VideoItemBean, and
 * builds playback models from an Episode. Each converter returns null for null input and catches
 * any Throwable thrown while converting, so callers get null or an empty list instead of an
 * exception. The two directions do not carry the same fields: the model's cover is stored as
 * first_frame_url, but author, follow and collection details are written only in the model-to-bean
 * direction.
 */
package com.torbedor.app.shortplay.base.bean

import com.torbedor.app.shortplay.base.util.DateUtil
import com.torbedor.app.vod.scene.data.model.CollectionInfo
import com.torbedor.app.vod.scene.data.model.Favor
import com.torbedor.iReader.account.Account

/**
 * Returns null for a null episode, otherwise a list holding at most one model; if building it
 * throws, the list comes back empty.
 */
fun objToVideoItemList(eposide: Episode?): java.util.ArrayList<ExternalVideoModel>? {
    if (eposide == null) {
        return null
    }
    val videoItemList = java.util.ArrayList<ExternalVideoModel>()
    try {
        val socialize_info = eposide.socialize_info
        // The Favor status is always true here, and the like count falls back to 0 when
        // socialize_info is null.
        val favor = Favor(true, socialize_info?.like_count ?: 0)
        // isOffLine is true only when online_status equals 4.
        val state: Boolean =
            eposide.online_status == 4
        val info = CollectionInfo(
            playName = eposide.play_name,
            playId = eposide.play_id,
            cover = eposide.play_cover,
            order = eposide.order
        )
        val videoItem = ExternalVideoModel(
            cover = eposide.cover,
            favor = favor,
            collectionInfo = info
        )
        videoItem.juJiId = eposide.id.toInt()
        videoItem.isOffLine = state
        videoItemList.add(videoItem)
    } catch (e: Throwable) {
        // an episode that cannot be converted yields an empty list
    }
    return videoItemList
}


/**
 * The cover uses first_frame_url unless that is the empty string, in which case video_cover is
 * used; any failure while building returns null.
 */
fun videoItemBeanCastToVideoItem(videoItemBean: VideoItemBean?): ExternalVideoModel? {
    if (videoItemBean == null) {
        return null
    }
    try {
        val videoItem = ExternalVideoModel(
            videoItemBean.video_code,
            if (videoItemBean.first_frame_url == "") videoItemBean.video_cover else videoItemBean.first_frame_url,
            "",
            videoItemBean.video_title,
            favor = videoItemBean.favor,
            collect = videoItemBean.collect,
            videoWidth = videoItemBean.video_w,
            videoHeight = videoItemBean.video_h,
            collectionInfo = videoItemBean.collectionInfo,
            videoQuality = videoItemBean.video_quality
        )
        videoItem.watchProgress = videoItemBean.watch_progress
        videoItem.watchDuration = videoItemBean.watch_duration
        return videoItem
    } catch (e: Throwable) {
        return null
    }
}

fun videoItemCastToVideoItemBean(videoItem: ExternalVideoModel?): VideoItemBean? {
    if (videoItem == null) {
        return null
    }
    try {
        // A model without collectionInfo gets an empty series_id and an order of 0.
        val seriesId = videoItem.collectionInfo?.playId ?: ""
        // Boolean social flags are stored as 2 for true and 1 for false or null, so a favor.status
        // of true gives is_like 2. update_time is stamped on every call. collection_entity is
        // built only when collectionInfo exists, and its type and count are stored as strings that
        // default to "0".
        return VideoItemBean(
            series_id = seriesId,
            reader_id = Account.getInstance().userID,
            video_code = videoItem.vid,
            video_title = videoItem.desc ?: "", //视频描述
            ut_id_book = "", //ut
            ut_id_list = "", //ut
            ut_id_ele = "", //ut
            ut_id_category = "", //ut
            ut_id_choice = 0, //ut
            ut_column_type = "", //ut
            video_duration = videoItem.duration,
            first_frame_url = videoItem.cover,
            video_w = videoItem.videoWidth,
            video_h = videoItem.videoHeight,
            video_code_ori = 0,
            vid_ori = videoItem.cpId,
            first_frame_cache_key = "",
            update_time = DateUtil.getCurrentTimeMillis(),
            watch_progress = videoItem.watchProgress,
            order = videoItem.collectionInfo?.order ?: 0,
            watch_duration = videoItem.watchDuration,
            video_quality = videoItem.videoQuality,
            social_info_bean = SocializeInfoBean(
                is_follow = if (videoItem.videoAuthor?.isFollow == true) 2 else 1,
                is_like = if (videoItem.favor?.status == true) 2 else 1,
                is_collect = if (videoItem.collect?.status == true) 2 else 1,
                like_count = videoItem.favor?.count ?: 0,
                collect_count = videoItem.collect?.count ?: 0,
            ),
            author_info = VideoAuthorInfo(
                author_code = videoItem.videoAuthor?.authorCode ?: "",
                author_name = videoItem.videoAuthor?.authorName ?: "",
                avatar = videoItem.videoAuthor?.authorAvatar ?: "",
            ),
            collection_entity = if (videoItem.collectionInfo != null) CollectionEntity(
                videoItem.collectionInfo?.playId
                    ?: "",
                videoItem.collectionInfo?.playName
                    ?: "",
                (videoItem.collectionInfo?.collectionType
                    ?: 0).toString(),
                (videoItem.collectionInfo?.currentCount
                    ?: 0).toString(),
                episode_cover = videoItem.collectionInfo?.cover ?: "",
                associated_episode_name = videoItem.collectionInfo?.recordNumber
                    ?: ""
            ) else null
        )

    } catch (e: Throwable) {
        return null
    }
}
