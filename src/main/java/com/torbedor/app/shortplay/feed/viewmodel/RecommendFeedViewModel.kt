/*
 * Supplies the recommendation feed's repository and request parameters to the AbsFeedViewModel
 * base, and separately fetches one episode of a play through a second repository, publishing it on
 * refreshVideoModel. Both repositories are built lazily, so enableContinuePlay() is read when each
 * is first accessed.
 */
package com.torbedor.app.shortplay.feed.viewmodel

import com.torbedor.app.shortplay.base.bean.ExternalVideoModel
import com.torbedor.app.vod.scene.data.model.VideoModel
import java.util.HashMap

class RecommendFeedViewModel : com.torbedor.app.shortplay.feed.viewmodel.AbsFeedViewModel() {
    override val feedRepository: com.torbedor.app.shortplay.feed.viewmodel.repository.FeedRepository by lazy { // 推荐流 repo
        com.torbedor.app.shortplay.feed.viewmodel.repository.FeedRepository("/bookstore/short_play/recommend/list", enableContinuePlay())
    }

    private val episodesRepo: com.torbedor.app.shortplay.feed.viewmodel.repository.FeedRepository by lazy {// 短剧剧集 repo
        com.torbedor.app.shortplay.feed.viewmodel.repository.FeedRepository("/bookstore/short_play/v1/episode_list/for_dj", enableContinuePlay())
    }

    /**
     * Receives only ExternalVideoModel results from refreshFeedVideo; postValue lets the result be
     * delivered from off the main thread.
     */
    var refreshVideoModel: androidx.lifecycle.MutableLiveData<ExternalVideoModel> = androidx.lifecycle.MutableLiveData()

    /**
     * 推荐feed流的请求参数体
     */
    override fun getQueryParams(isRefresh: Boolean): MutableMap<String, String>? {
        return HashMap<String, String>().apply {
            put("size", pageSize.toString())
            put("mode", "dsdd_home")
            // A refresh sends behavior 1, and any other load sends 2.
            put("behavior", if (isRefresh) "1" else "2")
            put("privacy_policy", if (com.vellelor.iReader.ui.activity.PrivacyDialogs.isUserAgreedPrivacy()) "true" else "false")
            com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ToufangDramaReportNew.run {
                // The launch play id is sent only when isFeedTF is set and toufangDuanjuId is
                // nonzero, so an id of 0 leaves the key out.
                if (isFeedTF && toufangDuanjuId != 0) {
                    put("launch_short_play_id", toufangDuanjuId.toString())
                }
            }
        }.also {
            com.torbedor.utils.LOG.D("roche", "RecommendFeedViewModel getQueryParams $it")
        }
    }

    fun refreshFeedVideo(playId: String, order: Int, recommendType: String = "") {
        com.torbedor.utils.LOG.D("EpisodesDetailsFeedViewModel", "refreshFeedVideo order =" + order)
        // An empty playId or an order of 0 or less sends no request and posts nothing.
        if (!android.text.TextUtils.isEmpty(playId) && order > 0) {
            launch({
                val params = HashMap<String, String>()
                params["play_id"] = playId;
                // Start and end both equal order, so the range covers one episode: order 3 sends
                // start_id 3 and end_id 3.
                params["start_id"] = order.toString()
                params["end_id"] = order.toString()
                params["privacy_policy"] = if (com.vellelor.iReader.ui.activity.PrivacyDialogs.isUserAgreedPrivacy()) "true" else "false"
                episodesRepo.getEpisodesVideoItem(params, recommendType)
            }, { it: VideoModel? ->
                if (it is ExternalVideoModel) {
                    refreshVideoModel.postValue(it)
                }
            }, { })
        }
    }
}
