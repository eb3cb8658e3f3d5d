package com.torbedor.app.shortplay.feed.viewmodel.repository

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.torbedor.app.shortplay.base.bean.Episode
import com.torbedor.app.shortplay.base.bean.VideoItemBean
import com.torbedor.app.shortplay.base.bean.objToVideoItemList
import com.torbedor.app.shortplay.base.bean.videoItemBeanCastToVideoItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Loads the videos of one feed from the app server: path is the endpoint under the server base.
 * Answers are {"code":0,"body":{"list":[...],"total":n}}; any other code is a failure.
 *
 * @param enableContinuePlay the feed starts from the episode the user watched last
 */
class FeedRepository(private val path: String, private val enableContinuePlay: Boolean = false) {

    private suspend fun request(params: Map<String, String>?): JSONObject {
        val query = HashMap<String, String>()
        if (params != null) {
            query.putAll(params)
        }
        if (enableContinuePlay) {
            query["continue_play"] = "1"
        }
        var url = URL.URL_BASE_PHP + path + "?" + Util.getUrledParamStr(query)
        url = URL.appendURLParam(url)
        return suspendCancellableCoroutine { cont ->
            PluginRely.getUrlString(false, url, object : PluginRely.IPluginHttpListener {
                override fun <T> onHttpEvent(event: Int, data: Any?, vararg params: Any?) {
                    if (!cont.isActive) {
                        return
                    }
                    when (event) {
                        5 -> {
                            try {
                                val json = JSON.parseObject(data.toString())
                                if (json.getIntValue("code") == 0) {
                                    cont.resume(json.getJSONObject("body") ?: JSONObject())
                                } else {
                                    cont.resumeWithException(IllegalStateException(json.getString("msg") ?: "code " + json.getIntValue("code")))
                                }
                            } catch (e: Exception) {
                                cont.resumeWithException(e)
                            }
                        }
                        0 -> cont.resumeWithException(IllegalStateException(data.toString()))
                    }
                }
            }, null)
        }
    }

    private fun toVideoItems(body: JSONObject): List<VideoModel> {
        val list = body.getJSONArray("list") ?: return emptyList()
        return list.toJavaList(VideoItemBean::class.java).mapNotNull { videoItemBeanCastToVideoItem(it) }
    }

    /**
     * Videos of the feed and the total count the server gives.
     */
    suspend fun getVideoItems(params: Map<String, String>?): Pair<List<VideoModel>, Long> {
        val body = request(params)
        return Pair(toVideoItems(body), body.getLongValue("total"))
    }

    /**
     * Videos of the theater channel and the total count the server gives.
     */
    suspend fun getTheaterVideoItems(params: Map<String, String>?): Pair<List<VideoModel>, Long> {
        return getVideoItems(params)
    }

    /**
     * The first episode of the range asked for, or null when the list is empty. recommendType
     * names the feed the request comes from; the request itself does not depend on it.
     */
    suspend fun getEpisodesVideoItem(params: Map<String, String>?, recommendType: String): VideoModel? {
        val body = request(params)
        val list = body.getJSONArray("list") ?: return null
        val episode = list.toJavaList(Episode::class.java).firstOrNull()
        return objToVideoItemList(episode)?.firstOrNull()
    }
}
