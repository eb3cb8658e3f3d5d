/*
 * Drives a paged short-play recommendation feed that sits inside a home-screen ViewPager2, adding
 * feed-specific behaviour to the player callbacks of BaseRedPackAndAdFragment. onCreateView gets
 * an activity-scoped ReloadViewModel and a RecommendFeedViewModel keyed by the from-source, so
 * fragments with the same source share one feed while different sources keep separate ones.
 * Selecting a page stores it in currentVideo; onResume then reconciles that item with
 * PlayProgressSync.currentVideoItem and posts a resumePlay value, while onStartPlay applies any
 * pending seek and the recorded speed to the matching item. Playback errors trigger at most one
 * refreshFeedVideo per playId/order pair, and ToufangDramaReportNew flags are checked on start,
 * first frame, stop and destroy to report an ad-placed drama session and then clear it.
 */
package com.torbedor.app.shortplay.player.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.playerkit.player.volcengine.daishu.preload.DsStrategyManager
import com.torbedor.app.init.vod.VodInit
import com.torbedor.app.shortplay.base.bean.CollectPluginInfo
import com.torbedor.app.shortplay.base.bean.ExternalVideoModel
import com.torbedor.app.shortplay.base.util.ShortPlayEventUtil
import com.torbedor.app.shortplay.base.util.TrackUtils
import com.torbedor.app.shortplay.base.view.FloatManagerProxy
import com.torbedor.app.shortplay.feed.viewmodel.AbsFeedViewModel
import com.torbedor.app.shortplay.feed.viewmodel.RecommendFeedViewModel
import com.torbedor.app.shortplay.player.reload.ReloadViewModel
import com.torbedor.app.shortplay.player.sync.PlayProgressSync
import com.torbedor.app.shortplay.player.ui.getEventPageType
import com.torbedor.app.shortplay.player.ui.getRecommendType
import com.torbedor.app.shortplay.player.utils.DouyinDurationUtil
import com.torbedor.app.shortplay.player.utils.PlaySpeedRecordUtils
import com.torbedor.app.shortplay.player.utils.Utils
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ToufangDramaReportNew
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.manager.MainTabConfig
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import org.json.JSONObject
import kotlin.text.toIntOrNull

/**
 * 推荐feed页
 */
class RecommendFeedFragment() : BaseRedPackAndAdFragment<RecommendFeedViewModel>() {


    companion object {
        const val TAG = "RecommendFeedFragment"

        @JvmStatic
        fun newInstance(barTab: String, topTab: String, fromSource: String): RecommendFeedFragment {
            val fragment = RecommendFeedFragment()
            val bundle = Bundle()
            bundle.putString("BAR_TAB", barTab)
            bundle.putString("TOP_TAB", topTab)
            bundle.putString("FROM_SOURCE", fromSource)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The item last reached through onPageSelected; only ExternalVideoModel entries are stored
     * here, and it is the target of the refresh observer, resume sync, pending seek and error
     * retry.
     */
    private var currentVideo: ExternalVideoModel? = null

    /**
     * Accumulated played milliseconds, built only from small forward steps between progress ticks
     * (see addPlayDuration).
     */
    private var currentVideoTotalPlayTime = 0L


    /**
     * Progress reported by the previous onProgress call; -1 means no tick has arrived yet.
     */
    private var prePlayProgress = -1L

    /**
     * Counts only gaps in (0, 2000] ms, so seeks, rewinds and restarts add nothing: prev 10000 to
     * 10500 adds 500, while prev 10000 to 40000 after a seek adds 0. onProgress calls this before
     * overwriting prePlayProgress, which is what makes the difference meaningful.
     */
    private fun addPlayDuration(progress: Long) {
        val currentVideoItem = getRealCurrentVideoItem()
        // A tick is dropped when the real current item is not a VideoModel, but onProgress still
        // moves prePlayProgress forward.
        if (currentVideoItem !is VideoModel) {
            return
        }
        val value = (progress - prePlayProgress)
        if (value > 0 && value<= 2000) {
            currentVideoTotalPlayTime += value
        }
    }

    /**
     * The host's home pager, found by tag in onViewCreated; it stays null if the parent view has
     * no such tag, and the code below then falls back to index 0 or -1.
     */
    var parentViewPager: ViewPager2? = null

    /**
     * Snapshot of PlayProgressSync.currentVideoItem taken at the start of syncVideoIfNeed and
     * reset to null at the end of its non-null branch.
     */
    private var pendingSyncVideo: VideoModel? = null

    /**
     * Login state captured in onCreateView; onResume compares it with the live state to catch a
     * logout that happened while the fragment was away.
     */
    private var isLogin = false

    /**
     * Index of this fragment's page in the parent pager, refreshed on each resume; the page-change
     * callback uses it to spot a return to this tab.
     */
    private var currentFeedPosition = 0






    private fun createViewModelBySource() {
        // Keying by source splits the activity's store: "RecommendFeedViewModel_theater" and
        // "RecommendFeedViewModel_bookStore" are separate instances, and a recreated fragment with
        // the same source gets the existing one back with its loaded data. NewInstanceFactory
        // needs a no-arg constructor.
        val key = "RecommendFeedViewModel_${getFromSource()}"
        LOG.D(
            getTAG(),
            "创建 ViewModel，key: $key, fromSource: ${getFromSource()}")
        mViewModel =
            ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory()).get(
                key,
                RecommendFeedViewModel::class.java
            )
        (mViewModel as? AbsFeedViewModel)?.let{
            // Runs on every creation, so a reused ViewModel is rebound to the newest fragment
            // instance.
            it.setFragment(this)
        }

        LOG.D(
            getTAG(),
            "ViewModel 创建成功，hashCode: ${mViewModel?.hashCode()}, fromSource: ${getFromSource()} this.fragment = ${this} , hashcode = ${hashCode()} ")
    }

    /**
     * This group of overrides are fixed feature switches for the base class: main tab, not
     * recyclable, middle ads on, middle reward-video ads off, manual load-more on.
     */
    override fun isMainTab(): Boolean {
        return true
    }

    override fun canRecyle(): Boolean {
        return false
    }

    override fun isSupportMiddleAd(): Boolean {
        return true
    }

    override fun isSupportMiddleRewardVideoAd(): Boolean {
        return false
    }

    override fun enableManualLoadMore(): Boolean {
        return true
    }
    
    var reloadViewModel: ReloadViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Recorded before the view is built so that onResume has a baseline to compare against.
        isLogin = PluginRely.isLoginSuccess()
        // The cast makes this fragment usable only inside an ActivityBase; the activity scope lets
        // reload items prepared elsewhere in that activity reach refresh().
        reloadViewModel =
            ViewModelProvider(context as ActivityBase, ViewModelProvider.NewInstanceFactory()).get(
                ReloadViewModel::class.java
            )

        // Assigns mViewModel before delegating to super.onCreateView.
        createViewModelBySource()



        LOG.e("onCreateView:${isLogin}")

        val onCreateView = super.onCreateView(inflater, container, savedInstanceState)

        return onCreateView
    }



    override fun enableContinuePlay(): Boolean {

        return true
    }

    override fun getFromScene(playId: String?): String {
        return "推荐页"
    }
    override fun getPageName(): String {
        return "推荐feed页"
    }

    override fun getPageType(): String? {
        return "recommendfeed"
    }

    fun setLogin(login: Boolean) {
        isLogin = login
    }

    fun isLogin(): Boolean {
        return isLogin
    }

    fun getResumeStatus(): Int {
        // Returns 2 for the "theater" source and 1 otherwise; onPause posts the same mapping to
        // pausePlay, so pause and resume signals carry matching source codes.
        return if (getFromSource() == "theater") 2 else 1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LOG.D(Utils.ZJJ_TAG, "$this")


        // Runs the video SDK initialisation with the application context on every fragment
        // creation.
        VodInit.init(IreaderApplication.getInstance())

    }

    override fun initData() {
        super.initData()
        // Applies a refreshed model only when its collection order matches currentVideo's, then
        // rebinds the selected page so the new URL is used; two null orders also count as a match.
        mViewModel?.refreshVideoModel?.observe(this) { model ->
            if (model.collectionInfo?.order == currentVideo?.collectionInfo?.order) {
                currentVideo?.update(model)
                videoSceneview?.pageView()?.updateUrl(mSelectPosition)
                LOG.D(getTAG(), "RecommendFeedFragment initData")
            }
        }
    }


    override fun onStart() {

        super.onStart()
        LOG.D(Utils.ZJJ_TAG, "feed流 onStart ")

        // isTabSwitchPending is set while started and cleared in onStop; isTabRedDotVisible is
        // only set, and only for the "bookStore" source.
        MainTabConfig.isTabSwitchPending = true
        if (getFromSource() == "bookStore") {
            MainTabConfig.isTabRedDotVisible = true
        }

        LOG.D(
            "roche",
            "RecommednFeed onStart APP.sendEmptyMessage(MSG.MSG_VIDEO_CHANNEL_SHOW"
        )

        LOG.E(
            Utils.ZJJ_TAG,
            " RecommednFeed onStart APP.sendEmptyMessage(MSG.MSG_VIDEO_CHANNEL_SHOW)"
        )

        // Posts a fixed message id on start; onStop posts its counterpart, so the two bracket the
        // visible period.
        APP.sendEmptyMessage(11001)

    }

    override fun onPause() {
        super.onPause()
        LOG.D(getTAG(), "RecommendFeedFragment onPause")
        LOG.D(Utils.ZJJ_TAG, "feed流 onPause 退出了")
        // postValue delivers the pause signal asynchronously on the main thread; the value encodes
        // the source as in getResumeStatus.
        feedPlayerViewModel.pausePlay.postValue(if (getFromSource() == "theater") 2 else 1)
    }

    override fun onStop() {

        super.onStop()

        LOG.D(Utils.ZJJ_TAG, "feed流 onStop 退出了")
        LOG.D(getTAG(), "RecommendFeedFragment onStop")

        LOG.D("TouFangDramaReportNew", "onStop isDJFeedTF = ${ToufangDramaReportNew.isFeedTF}")
        // Clearing both flags on stop keeps the first-report and start-play reporting in
        // onStartPlay from firing for later, unrelated playback.
        if (ToufangDramaReportNew.isFeedTF) {
            ToufangDramaReportNew.isFeedTF = false
            ToufangDramaReportNew.isTouFangDuanJu = false

        }

        MainTabConfig.isTabSwitchPending = false

        APP.sendEmptyMessage(11002)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the re-entry guards so a reused ViewModel or callback never sees a stuck flag.
        isHandlingStartPlayEvent = false
        isHandlingPausePlayEvent = false
        if (ToufangDramaReportNew.isFeedTF) {
            ToufangDramaReportNew.isFeedTF = false
            ToufangDramaReportNew.isTouFangDuanJu = false
        }
    }


    override fun onResume() {
        // 如果fromsource==bookstore,需要修改埋点
        if (getFromSource() == "bookStore") {
            mPageType = "书城"
            mPage = getTopTab()
        } else {
            mPageType = getEventPageType(this)
            mPage = getRecommendType(this)
        }


        super.onResume()




        LOG.D(Utils.ZJJ_TAG, "feed流 onResume 展示了, ${isFrist()}onResume:${isLogin}, account().isLogin:${PluginRely.isLoginSuccess()}")

        if (isResume()) {

            // Falls back to 0 when the parent pager was not found.
            currentFeedPosition = parentViewPager?.currentItem ?: 0

            //错误切换登录未刷新
            if (isLogin && !PluginRely.isLoginSuccess()) {

                videoSceneview?.visibility = View.GONE
                videoSceneview?.pageView()?.controller()?.stopPlayback()

                super.refresh()
                
                isLogin = PluginRely.isLoginSuccess()

            } else {


                LOG.D(Utils.ZJJ_TAG, "--0--onResume handler post sync")

                // Posting defers the sync until the current main-thread work, including the rest
                // of the resume, has finished.
                IreaderApplication.getInstance().handler.post {

                    syncVideoIfNeed()

                }
            }



        }


    }

    /**
     * Consumes the item PlayProgressSync recorded elsewhere. If it has the same playId as
     * currentVideo, the synced state is copied in, the page is rebound at its index, and
     * resumePlay is posted only for Douyin videos. Otherwise the matching feed entry is updated by
     * playId and resumePlay is posted. When nothing was recorded, resumePlay is still posted.
     */
    private fun syncVideoIfNeed() {

        pendingSyncVideo = PlayProgressSync.currentVideoItem

        LOG.D(
            Utils.ZJJ_TAG,
            "--1-- $this, onResume handler post sync ${PlayProgressSync.currentVideoItem?.duration} ${PlayProgressSync.currentVideoItem}"
        )

        pendingSyncVideo?.let { pv ->

            if (pv.collectionInfo?.playId == currentVideo?.collectionInfo?.playId) {

                // The index falls back to 0 if the ViewModel is not an AbsFeedViewModel.
                val videoIndex = (mViewModel as? AbsFeedViewModel)?.indexItem(currentVideo!!) ?: 0

                currentVideo?.also {
                    trackPageSelected(pendingSyncVideo, "")
                    // The cast requires the recorded item to be an ExternalVideoModel; the page is
                    // then rebound at videoIndex so the updated URL takes effect.
                    it.update(pendingSyncVideo as ExternalVideoModel)


                    videoSceneview?.pageView()?.updateUrl(videoIndex)
                    videoSceneview?.pageView()?.putItemData("view_holder_bind", true)
                }

                if (pv.isDouYinVideo) {
                    com.torbedor.iReader.tools.LOG.D("ssss", "resumePlay---5----")
                    feedPlayerViewModel.resumePlay.postValue(getResumeStatus())
                }

            } else {

                (mViewModel as? AbsFeedViewModel)?.updateByPlayId(pendingSyncVideo as ExternalVideoModel)

                if (pv is ExternalVideoModel && pv.collectionInfo?.playId == currentVideo?.collectionInfo?.playId) {


                    if (pv.needSeek) {

                        com.torbedor.iReader.tools.LOG.D("ssss", "resumePlay---2----")
                        feedPlayerViewModel.resumePlay.postValue(getResumeStatus())

                    } else {

                        com.torbedor.iReader.tools.LOG.D("ssss", "resumePlay---3----")
                        feedPlayerViewModel.resumePlay.postValue(getResumeStatus())

                    }


                } else {


                    com.torbedor.iReader.tools.LOG.D("ssss", "resumePlay---3----")
                    feedPlayerViewModel.resumePlay.postValue(getResumeStatus())

                }

            }

            pendingSyncVideo = null

            // Clearing the shared item makes the sync one-shot, so a later resume cannot apply the
            // same progress twice.
            PlayProgressSync.currentVideoItem = null

        } ?: run {

            com.torbedor.iReader.tools.LOG.D("ssss", "resumePlay---4----")
            feedPlayerViewModel.resumePlay.postValue(getResumeStatus())

        }


    }

    override fun onPausePlay(videoItem: VideoModel?, progress: Long) {
        LOG.D(getTAG(), "RecommendFeedFragment onPausePlay")
        // Guards against re-entry: if super.onPausePlay leads back here synchronously, the nested
        // call returns at once, and finally resets the flag even if the base call throws.
        if (isHandlingPausePlayEvent) return

        isHandlingPausePlayEvent = true
        try {
            super.onPausePlay(videoItem, progress)
        } finally {
            isHandlingPausePlayEvent = false
        }
    }

    override fun onStartPlay(videoItem: VideoModel?, position: Long, duration: Long) {
        LOG.D(
            getTAG(),
            "RecommendFeedFragment onStartPlay, item:${videoItem?.duration}, ${videoItem?.collectionInfo?.order}, $position, $duration"
        )

        LOG.D("ssss", "onStartPlay mediaSource-------- ${videoView()?.dataSource?.mediaId}, ${videoView()?.dataSource?.duration}")
        super.onStartPlay(videoItem, position, duration)

        if (videoItem == null) {
            return
        }

        LOG.D("TouFangDramaReportNew", "onStartPlay isDjFeedTF = ${ToufangDramaReportNew.isFeedTF}")
        // This first report sits before the re-entry guard, so it runs on nested calls too; a
        // playId that is not numeric is skipped by toIntOrNull.
        if (ToufangDramaReportNew.isFeedTF) {
            videoItem.collectionInfo?.playId?.toIntOrNull()?.let {
                ToufangDramaReportNew.firstReport(it)

            }
        }


        if (isHandlingStartPlayEvent) {
            return
        }

        isHandlingStartPlayEvent = true

        currentVideo?.also {

            // The seek is applied only when the player's media id matches currentVideo's vid, so a
            // pending position never lands on another episode.
            if (videoView()?.dataSource?.mediaId == it.vid) {
                // needSeek and seekTo are cleared after one use, so a seekTo of 30000 seeks once
                // and later starts play normally.
                if (it.needSeek && it.seekTo > 0) {
                    seek(it.seekTo)

                    it.needSeek = false
                    it.seekTo = 0
                }

                videoSceneview?.pageView()?.controller()?.player()?.let { player ->

                    if (player.speed != PlaySpeedRecordUtils.currentSpeed) {
                        player.speed = PlaySpeedRecordUtils.currentSpeed
                    }

                }

            }

        }

        FloatManagerProxy.refreshCurrentFloat()

        isHandlingStartPlayEvent = false


        //  视频播放开始，通知后台广告播放
        if (ToufangDramaReportNew.isFeedTF && getVideoItem()?.collectionInfo?.playId == ToufangDramaReportNew.toufangDuanjuId.toString()) {
            ToufangDramaReportNew.reportPlayerStartPlay(true,"feed 开始播放")

        }
    }

    private var isHandlingStartPlayEvent = false

    private var isHandlingPausePlayEvent: Boolean = false

    override fun onFirstFramePrepare(videoItem: VideoModel?) {

        LOG.D(getTAG(), "RecommendFeedFragment onFirstFramePrepare")


        //  视频首帧渲染成功，通知后台广告上报曝光
        if (ToufangDramaReportNew.isFeedTF && getVideoItem()?.collectionInfo?.playId == ToufangDramaReportNew.toufangDuanjuId.toString()) {
            ToufangDramaReportNew.reportPlayerRenderFirstFrame(true,"feed 首帧渲染成功")
            PluginRely.readReport(ToufangDramaReportNew.toufangDuanjuId.toString(),"short_play")
            ToufangDramaReportNew.isFeedTF = false

        }

        super.onFirstFramePrepare(videoItem)

        videoItem?.also {
            LOG.D(
                "jindu",
                "RecommendFeedFragment onFirstFramePrepare seekDouyin vid:${videoItem.vid}, name:${videoItem.collectionInfo?.playName}, progress:${DouyinDurationUtil.durationMap[videoItem.vid]}"
            )
            // Resumes a Douyin item from the progress stored by vid, or from 0 when none is
            // stored.
            seekDouyin(videoItem, DouyinDurationUtil.durationMap[videoItem.vid] ?: 0)
        }

    }

    /**
     * Retries once per "playId_order" key, e.g. "123_4", and only for codes in errorCodeSet; null
     * ids give a key such as "null_null" and a refresh with "" and 0. The set is only ever added
     * to here, so a pair is never retried twice while the fragment lives.
     */
    private fun processPlayErrorIfNeed(errCode: Int) {
        if (errCode in errorCodeSet) {

            (currentVideo as? VideoModel)?.also {

                if (!playErrorRetrySet.contains("${it.collectionInfo?.playId}_${it.collectionInfo?.order}")) {
                    mViewModel?.refreshFeedVideo(
                        it.collectionInfo?.playId ?: "", it.collectionInfo?.order ?: 0,
                        getRecommendType(this@RecommendFeedFragment)
                    )


                    playErrorRetrySet.add("${it.collectionInfo?.playId}_${it.collectionInfo?.order}")

                }

            }

        }
    }

    override fun onError(errType: Int, errMsg: String, errCode: Int) {
        super.onError(errType, errMsg, errCode)
        processPlayErrorIfNeed(errCode)
    }

    private var playErrorRetrySet = mutableSetOf<String>()

    override fun onPageSelected(position: Int) {

        super.onPageSelected(position)

        // Bounds check against the current list; a missing list counts as size 0, so nothing is
        // selected.
        if (position < 0 || position >= (mViewModel as? AbsFeedViewModel)?.dataSource?.value?.size ?: 0) return

        val video = (mViewModel as? AbsFeedViewModel)?.dataSource?.value?.get(position)

        // Entries that are not ExternalVideoModel leave currentVideo pointing at the previous
        // item.
        if (video is ExternalVideoModel) {

            LOG.D(getTAG(), "RecommendFeedFragment onPageSelected")
            currentVideo = video
            trackPageSelected(video, "")

        } else {
            return
        }

    }


    override fun trackPageSelected(videoItem: VideoModel?, recommendType: String) {

        // The event name depends only on the source: "theater" uses the short-drama flow event,
        // and every other source uses the book-mall one.
        val eventName =
            if (TextUtils.equals(
                    getFromSource(),
                    "theater"
                )
            ) "get_videoflowinduanju_content" else "get_videoflowinbookmall_content"

        // The payload starts from barTab and topTab, adds the item's chain values, then sets
        // "position".
        ShortPlayEventUtil.reportEvent(
            eventName,
            ShortPlayEventUtil.putChainValue2(
                ShortPlayEventUtil.putBaseValue(
                    JSONObject(),
                    barTab,
                    topTab
                ), videoItem
            )
                .put("position", "短剧")
        )


    }

    override fun clearData() {
        super.clearData()
        // Removes the observer registered in initData so a cleared fragment no longer updates
        // currentVideo.
        mViewModel?.refreshVideoModel?.removeObservers(this)

    }

    /**
     * Starts at CollectPluginInfo.initIndex until the first idle scroll state records a real
     * index.
     */
    private var currentPagerPosition = CollectPluginInfo.initIndex


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)


        parentViewPager = parentFragment?.view?.findViewWithTag("tag_home_page_viewpager")



        parentViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // Tracks a slide only when scrolling settles on this fragment's page after it
                    // last settled elsewhere: with currentFeedPosition 1 and a previous value of
                    // 0, settling on 1 fires trackSlide; settling on 1 again does not.
                    if (currentPagerPosition != currentFeedPosition && parentViewPager?.currentItem == currentFeedPosition) {
                        // 刷新轻量化埋点
                        trackSlide()
                    }
                    // Stores -1 when the pager reference is null.
                    currentPagerPosition = parentViewPager?.currentItem ?: -1


                }
            }

        })

        (mViewModel as? AbsFeedViewModel)?.dataSource?.observe(requireActivity()) {
            // Observed with the activity's lifecycle; any new list shows a scene that was hidden
            // by the logout branch in onResume.
            if (videoSceneview?.visibility == View.GONE) {
                HandlerUtil.runOnUiThread {
                    videoSceneview?.apply { visibility = View.VISIBLE }
                }

            }
        }

    }

    private fun trackSlide() {
        // putIfAbsent is used for each field, with the name and id taken from the base class's
        // current item.
        TrackUtils.track(
            mViewTrack,
            "click_recommendfeed_content",
            JSONObject().apply {
                putIfAbsent("duanshipin_name", getVideoItem()?.desc)
                putIfAbsent("duanshipin_id", getVideoItem()?.vid)
                putIfAbsent("position", "menu_content")
                putIfAbsent("bar_tab", "首页")
                putIfAbsent("content", "推荐")
            }
        )
    }

    override fun onCollected(videoItem: VideoModel) {
        super.onCollected(videoItem)

        if (!isResumed) {
        }


    }

    override fun onLiked(videoItem: VideoModel) {
        super.onLiked(videoItem)

        if (!isResumed) {
        }

    }

    override fun onProgress(videoItem: VideoModel?, progress: Long) {
        super.onProgress(videoItem, progress)
        // The order matters: the duration step uses the old prePlayProgress before it is replaced.
        addPlayDuration(progress)
        prePlayProgress = progress

    }

    /**
     * With reload items present, the load waits 0 ms if the first item already rendered according
     * to DsStrategyManager, and 1500 ms otherwise. It then cancels this page's preload if that
     * item has still not rendered, finishes the loading state and replaces the feed list with the
     * reload items. Without reload items, the base refresh runs.
     */
    override fun refresh() {
        (videoSceneview as? ShortVideoSceneView)?.showLoadingMore()
        val reloadItems = reloadViewModel?.reloadItems
        if (reloadItems != null && reloadViewModel?.reloadItems?.size!! > 0) {

            videoSceneview?.postDelayed({

                // 首条未渲染成功时取消预加载
                if ((DsStrategyManager.instance().renderSuccess as? Map<String, Boolean?>)?.get(reloadViewModel?.reloadItems?.get(0)?.vid) != true) {
                    DsStrategyManager.instance().cancelPreLoad(this@RecommendFeedFragment.getPageName())
                }

                (videoSceneview as? ShortVideoSceneView)?.finishLoad(true,true,true)

                (mViewModel as? AbsFeedViewModel)?.dataSource?.value = reloadViewModel?.reloadItems

            }, if ((DsStrategyManager.instance().renderSuccess as? Map<String, Boolean?>)?.get(reloadViewModel?.reloadItems?.get(0)?.vid) == true) 0 else 1500)

        } else {
            super.refresh()

        }
    }

    override fun handleCustomOnResume(): Boolean {
        LOG.D(
            Utils.ZJJ_TAG,
            "$this feed流 activity的 onResume 展示了 ${isResume()}" + "onResume:${isLogin}, account().isLogin:${PluginRely.isLoginSuccess()}"
        )
        return true
    }


}
