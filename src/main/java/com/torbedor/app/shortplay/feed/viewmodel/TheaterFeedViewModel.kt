/*
 * Supplies the theater channel list repository with fixed query parameters, and routes
 * getVideoItems to the repository's theater-specific call.
 */
package com.torbedor.app.shortplay.feed.viewmodel

import com.torbedor.app.vod.scene.data.model.VideoModel
import java.util.HashMap

class TheaterFeedViewModel: com.torbedor.app.shortplay.feed.viewmodel.AbsFeedViewModel() {

    companion object {}

    /**
     * Built eagerly at construction, with no continue-play argument.
     */
    override val feedRepository: com.torbedor.app.shortplay.feed.viewmodel.repository.FeedRepository =
        com.torbedor.app.shortplay.feed.viewmodel.repository.FeedRepository("/bookstore/local/visual/channel/list")

    /**
     * isRefresh is ignored: every call sends an empty key and page 1, so a refresh and a later
     * load send the same parameters.
     */
    override fun getQueryParams(isRefresh: Boolean): MutableMap<String, String> {
        return HashMap<String, String>().apply {
            put("key", "")
            put("page", "1")
            put("privacy_policy", if (com.vellelor.iReader.ui.activity.PrivacyDialogs.isUserAgreedPrivacy()) "true" else "false")
        }
    }

    override suspend fun getVideoItems(isRefresh: Boolean): Pair<List<VideoModel>, Long> {
        return feedRepository.getTheaterVideoItems(getQueryParams(isRefresh))
    }
}
