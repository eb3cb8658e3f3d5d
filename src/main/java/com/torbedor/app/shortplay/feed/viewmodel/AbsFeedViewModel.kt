package com.torbedor.app.shortplay.feed.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torbedor.app.shortplay.base.bean.ExternalVideoModel
import com.torbedor.app.shortplay.feed.viewmodel.repository.FeedRepository
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.utils.LOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * View model of one video feed: where its videos come from (feedRepository) and what each request
 * sends (getQueryParams). Requests run on the main scope of the view model and end with it.
 */
abstract class AbsFeedViewModel : ViewModel() {

    /**
     * The page showing the feed, when it tells whether the feed continues the last watched drama.
     */
    interface Host {
        fun enableContinuePlay(): Boolean
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var fragmentRef: WeakReference<Fragment>? = null

    /** Videos asked for per page. */
    var pageSize = 10

    /** The videos of the feed, in order. */
    val dataSource = MutableLiveData<List<VideoModel>>()

    /** Message of the last failed load. */
    val loadError = MutableLiveData<String>()

    abstract val feedRepository: FeedRepository

    abstract fun getQueryParams(isRefresh: Boolean): MutableMap<String, String>?

    open suspend fun getVideoItems(isRefresh: Boolean): Pair<List<VideoModel>, Long> {
        return feedRepository.getVideoItems(getQueryParams(isRefresh))
    }

    /**
     * Loads the first page (isRefresh) or the next one; the videos of a next page are added after
     * the ones shown.
     */
    fun loadData(isRefresh: Boolean) {
        launch({ getVideoItems(isRefresh) }, { result ->
            val list = ArrayList<VideoModel>()
            if (!isRefresh) {
                dataSource.value?.let { list.addAll(it) }
            }
            list.addAll(result.first)
            dataSource.value = list
        }, { loadError.value = it.message ?: it.toString() })
    }

    /**
     * Position of the video in the feed, or -1.
     */
    fun indexItem(item: VideoModel): Int {
        return dataSource.value?.indexOf(item) ?: -1
    }

    /**
     * Brings the video of the same drama in the feed up to date with item.
     */
    fun updateByPlayId(item: ExternalVideoModel) {
        val playId = item.collectionInfo?.playId ?: return
        dataSource.value?.firstOrNull { it.collectionInfo?.playId == playId }?.update(item)
    }

    fun setFragment(fragment: Fragment) {
        fragmentRef = WeakReference(fragment)
    }

    /**
     * False while no page has been set, or when the page does not continue the last drama.
     */
    fun enableContinuePlay(): Boolean {
        return (fragmentRef?.get() as? Host)?.enableContinuePlay() ?: false
    }

    /**
     * Runs block, then hands its result to onSuccess or its failure to onError, on the main
     * thread.
     */
    fun <T> launch(block: suspend () -> T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        scope.launch {
            val result = try {
                block()
            } catch (e: Throwable) {
                LOG.E("AbsFeedViewModel", "request failed: $e")
                onError(e)
                return@launch
            }
            onSuccess(result)
        }
    }

    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }
}
