/*
 * Tracks short-drama playback time and manages the reward floating views shown over the app's
 * activities. Playback callbacks (start, pause, resume, stop, error) drive a shared, lazily
 * created ReadDuration and an optional LifeTimer together, and getPlayTime reads the combined
 * duration. On a bookshelf activity's fragment resume, runnables posted 200 ms later read the top
 * fragment of the ActivityBase cover fragment manager, map the current tab to a source string and
 * attach or detach the TimeThumbDrawable view; an empty source means removal. Series reward views
 * are found or created under a tag built from getFeedTabSource. The series task config is fetched
 * on the IO dispatcher and delivered through a ReadTaskView callback.
 */
package com.torbedor.iReader.widget.floatingview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment
import com.torbedor.app.shortplay.player.ui.fragment.BaseRedPackAndAdFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.util.LifeTimer
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.IAccountChangeCallback
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment
import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ConfigItem
import com.torbedor.iReader.read.task.FloatConfig
import com.torbedor.iReader.read.task.NewUserGoldDialogConfig
import com.torbedor.iReader.read.task.ReadGoldTask
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.read.task.ReadTaskView
import com.torbedor.iReader.read.task.ReadTaskViewHelper
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.BookLibraryFragment
import com.torbedor.iReader.ui.fragment.MainTabFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 系列短剧奖励管理类
 */
object SerialFloatingManager : IAccountChangeCallback {
    val TAG = "SerialFloatingManager"
    /**
     * These constants are compared against javaClass.simpleName, so renaming those fragment
     * classes silently stops the matching.
     */
    private const val FRAGMENT_DRAMA_HISTORY = "DramaHistoryFragment"
    private const val FRAGMENT_SHORT_PLAY_TAB = "ShortPlayTabFragment"

    /**
     * 获取播放点击阅读时长
     */
    val playReadDuration: ReadDuration by lazy {
        // Built on first access with read type "play"; every playback handler and getPlayTime
        // share this one instance.
        ReadDuration.create().setReadType("play")
    }
    /**
     * Stays null until initLifeTimer runs; every use is null-safe, so handlers called before that
     * only update the ReadDuration.
     */
    private var mLifeTimer: LifeTimer? = null

    fun getPlayTime(): Long {
        // Adds the accumulated total to the running segment; e.g. a total of 30000 and a current
        // value of 5000 give 35000, in whatever unit ReadDuration keeps.
        return playReadDuration.mTotalReadDuration + playReadDuration.currentDuration
    }

    /***
     * 开始播放
     */
    fun handleOnStartPlay(isPlaying: Boolean) {
        // When playback is already running, the timer is resumed before start is called; otherwise
        // only start runs.
        if (isPlaying) {
            mLifeTimer?.resume()
        }
        LOG.D(BaseRedPackAndAdFragment.TAG, "start()")
        mLifeTimer?.start()
        playReadDuration.start()
    }

    /**
     * 暂停时处理播放时长
     */
    fun handleInPause() {
        // Unlike handleOnPausePlay, this calls onEvent instead of pause and leaves the LifeTimer
        // untouched.
        playReadDuration.onEvent()
    }

    /**
     * 恢复播放
     */
    fun handleOnResumePlay() {
        playReadDuration.start()
        mLifeTimer?.resume()
    }

    /**
     * 暂停播放
     */
    fun handleOnPausePlay() {
        playReadDuration.pause()
        mLifeTimer?.pause()
    }

    /**
     * 停止播放
     */
    fun handleOnStopPlay() {
        // Stop, like error below, applies the same pause pair as handleOnPausePlay.
        playReadDuration.pause()
        mLifeTimer?.pause()
    }

    /**
     * 进入播放错误界面
     */
    fun handleOnError() {
        playReadDuration.pause()
        mLifeTimer?.pause()
    }

    /**
     * 初始化LifeTimer
     */
    fun initLifeTimer() {
        // Keeps a single timer: repeated calls never replace an existing one.
        if (mLifeTimer != null) {
            return
        }
        mLifeTimer = LifeTimer()
    }

    /**
     * 更新播放时长对应的书籍信息
     */
    fun refreshReadDuration(bookId: String, bookType: String) {
        // Later durations are attributed to this book id and type until the next refresh call.
        playReadDuration.setBookId(bookId)
        playReadDuration.setBookType(bookType)
    }

    /**
     * 设置账户回调
     */
    private fun setOnAccountChanged() {
        Account.getInstance().addAccountChangeCallback(this)
    }

    override fun onAfterAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        // Acts only when an old user name existed and differs from the new one ignoring case; e.g.
        // "abc" to "ABC" does nothing. Every path returns false.
        if (!oldUserName.isNullOrEmpty()) {
            if (!oldUserName.equals(newUserName, ignoreCase = true)) {
                APP.getCurrHandler()
            }
        }
        return false
    }

    override fun onBeforeAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        return false
    }

    /**
     * Framgent显示时需要忽略的情景
     */
    private fun ignoreClickRewardFloatingViewShow(fname: String): Boolean {
        // Only "RecommendFeedFragment" suppresses the click-reward view when a fragment resumes.
        return when (fname) {
            "RecommendFeedFragment" -> true
            else -> false
        }
    }

    /**
     * 是否支持系列悬浮窗
     * @param fname Fragment名称
     * @return 支持时返回true
     */
    private fun supportSerialFloatView(fname: String): Boolean {
        // Returns true for exactly two screen names; every other name gives false.
        return when (fname) {
            "RecommendFeedFragment" -> true
            "EpisodesDetailsFeedFragment" -> true
            else ->  false
        }
    }

    /**
     * Returns nothing; it maps the current main tab to a source (bookstore, bookshelf, category,
     * mine or a short-play child) and passes it on. Any other top fragment or tab gives "", which
     * removes the view. A null tab fragment changes nothing.
     */
    private fun isShowClickRewardFloatingView(activity: Activity) {
        val curTopFragment =
            (activity as ActivityBase).coverFragmentManager.topFragment
        if (curTopFragment is MainTabFragment) {
            val item = curTopFragment.currentTabFragment()
            if (item != null) {
                if (item is BookLibraryFragment) {
                    changeClickRewardFloatingViewVisibility(
                        "bookstore",
                        activity
                    )
                } else if (item is BKShelfContainerFragment) {
                    changeClickRewardFloatingViewVisibility(
                        "bookshelf",
                        activity
                    )
                } else if (item.javaClass.simpleName == "BookCategoryFragment") {
                    // Category and mine are matched by class simple name rather than by type
                    // check.
                    changeClickRewardFloatingViewVisibility(
                        "category",
                        activity
                    )
                } else if (item.javaClass.simpleName == "MineFragment") {
                    changeClickRewardFloatingViewVisibility(
                        "mine",
                        activity
                    )
                } else if (item is ShortPlayerContainerFragment) {
                    // Only the two known container children yield a non-empty name; a null or
                    // other child leaves fname empty, so the view is removed.
                    val contanerChild = item.getCurrentFragment()
                    var fname = ""
                    when(contanerChild?.javaClass?.simpleName){
                        FRAGMENT_SHORT_PLAY_TAB -> {fname = FRAGMENT_SHORT_PLAY_TAB}
                        FRAGMENT_DRAMA_HISTORY -> {fname = FRAGMENT_DRAMA_HISTORY}
                    }
                    changeClickRewardFloatingViewVisibility(fname, activity)
                } else {
                    changeClickRewardFloatingViewVisibility("", activity)
                }
            }
        } else {
            changeClickRewardFloatingViewVisibility("", activity)
        }
    }

    /**
     * A non-empty source tags the view, adds it to the content FrameLayout only when it has no
     * parent, then shows it. The parent check matters because Android throws when a view that
     * already has a parent is added again. An empty source detaches the view from whatever parent
     * holds it.
     */
    fun changeClickRewardFloatingViewVisibility(source: String, activity: Activity) {
        // 检测旧的金币悬浮窗是否存在 有需要去除
        val clickRewardFloatingView = TimeThumbDrawable.of(activity)
        if (source.isNotEmpty()) {
            clickRewardFloatingView.source = source // 设置有源
            if (clickRewardFloatingView.parent == null) {
                activity.window.decorView.findViewById<FrameLayout>(Window.ID_ANDROID_CONTENT)
                    .addView(clickRewardFloatingView)
            }
            clickRewardFloatingView.show()
        } else {
            if (clickRewardFloatingView.parent != null) {
                (clickRewardFloatingView.parent as ViewGroup).removeView(clickRewardFloatingView)
            }
        }

    }

    /**
     * Holds the last posted visibility runnable so a later resume can cancel it; one slot is
     * shared by all activities.
     */
    private var addClickRewardFloatingViewRunnable: Runnable? = null

    /**
     * Fragment onRsume被调用后
     */
    fun onResumeFromFragment(activity: Activity, fragmentScreenName:String) {
        // Non-bookshelf activities return here, so neither the visibility check nor the float-view
        // binding below is posted.
        if (activity !is ActivityBookShelf) {
            return
        }
        // 显示点击奖励悬浮窗
        if (SPHelper.getInstance().getBoolean("key_show_task_floating_view", true) && !ignoreClickRewardFloatingViewShow(fragmentScreenName)) {
            if (addClickRewardFloatingViewRunnable != null) {
                // Cancelling the earlier runnable means several resumes within 200 ms produce one
                // visibility check, based on the latest resume's activity.
                PluginRely.getIreaderHander().removeCallbacks(addClickRewardFloatingViewRunnable)
            }
            addClickRewardFloatingViewRunnable = Runnable {
                isShowClickRewardFloatingView(activity)
            }
            if (addClickRewardFloatingViewRunnable != null) {
                PluginRely.getIreaderHander().postDelayed(addClickRewardFloatingViewRunnable, 200)
            }
        } else {
            if (addClickRewardFloatingViewRunnable != null) {
                // Cancelled first so a pending show cannot re-add the view after this removal.
                PluginRely.getIreaderHander().removeCallbacks(addClickRewardFloatingViewRunnable)
            }
            changeClickRewardFloatingViewVisibility("", activity)
        }
        //处理浮层View
        PluginRely.getIreaderHander().postDelayed({
            var viewList: List<View>? = null
            val curTopFragment =
                (activity as ActivityBase).coverFragmentManager.topFragment
            if (curTopFragment is MainTabFragment) {
                val item = curTopFragment.currentTabFragment()
                if (item is BaseBKShelfContainerFragment) {
                    val currentFragment = item.currentFragment
                    if (currentFragment != null) {
                        viewList = currentFragment.floatViews?.mapNotNull { it.get() }
                    }
                }
            }
            TimeThumbDrawable.of(activity).bindViews(viewList)
        }, 200)
    }

    fun traceRewardFloatingView(event: String) {
        // Every event sent here carries the same fixed task_name property.
        val jsonObject = JSONObject()
        jsonObject.put("task_name", "看剧赚金币")
        SensorsDataHelper.trackEvent2(event, jsonObject)
    }

    fun openSeriesFloatingReward(activity: Activity): SeriesRewardFloatingView {
        //只在播放页、下部导航的推荐tab展示
        LOG.D(BaseRedPackAndAdFragment.TAG,"openSeriesFloatingReward $activity")
        // The feed source picks the host frame by tag; e.g. "theater" looks for
        // "video_view_theater" and tags the reward view "tag_duration_serial_floattheater". An
        // empty source gives "video_view_" and "tag_duration_serial_float".
        val feedSource = getFeedTabSource(activity)
        val frameLayout: FrameLayout? =
            activity.window.decorView.findViewWithTag("video_view_$feedSource")
        LOG.D(
            BaseRedPackAndAdFragment.TAG,
            "openSeriesFloatingReward frameLayout: $frameLayout, feedSource:$feedSource"
        )
        val tagValue = "tag_duration_serial_float$feedSource"//用于区分Fragment的唯一标识
        if (frameLayout != null) {
            val existView: SeriesRewardFloatingView? =
                frameLayout.findViewWithTag(tagValue)
            LOG.D(BaseRedPackAndAdFragment.TAG, "openSeriesFloatingReward seriesRewardFloatingView:$existView")
            // Returning an existing view keeps one reward view per host frame across repeated
            // calls.
            if (existView != null) {
                return existView
            }

        }
        // When no host frame is found, the new view is returned unattached, so the next call
        // cannot find it and creates another.
        val seriesRewardFloatingView = SeriesRewardFloatingView(activity)
        seriesRewardFloatingView.tag = tagValue
        if (frameLayout != null) {
            frameLayout.addView(seriesRewardFloatingView)
        }
        return seriesRewardFloatingView
    }

    fun closeSeriesFloatingReward(seriesRewardFloatingView:SeriesRewardFloatingView?) {
        // A null view or one with no parent is left as is.
        if (seriesRewardFloatingView != null && seriesRewardFloatingView.parent != null) {
            (seriesRewardFloatingView.parent as ViewGroup).removeView(seriesRewardFloatingView)
        }
    }

    /**
     * Gives "bookstoreShortPlayTab" for the bookstore ShortPlayTab channel,
     * "bookshelfShortPlayTab" for the shelf's "SerialFAVFragment", the container child's own name
     * for the two short-play children, and "" otherwise. The early returns inside the let blocks
     * return the value set just before them. When the channel or shelf fragment is null, the code
     * falls through to the same final return.
     */
    fun getTabSource(activity: Activity): String {
        var tabSource = ""
        val curTopFragment = (activity as ActivityBase).coverFragmentManager.topFragment
        if (curTopFragment is MainTabFragment) {
            val item = curTopFragment.currentTabFragment()
            if (item != null) {
                if (item is BookLibraryFragment) {
                    item.currentChannelFragment?.let {
                        if (it.javaClass.simpleName == FRAGMENT_SHORT_PLAY_TAB){
                            tabSource = "bookstoreShortPlayTab"
                        }
                        return tabSource
                    }
                } else if (item is BKShelfContainerFragment) {
                    item.currentFragment?.let {
                        if (it.javaClass.simpleName == "SerialFAVFragment") {
                            tabSource = "bookshelfShortPlayTab"
                        }
                        return tabSource
                    }
                } else if (item is ShortPlayerContainerFragment) {
                    val contanerChild = item.getCurrentFragment()
                    when(contanerChild?.javaClass?.simpleName){
                        FRAGMENT_SHORT_PLAY_TAB -> {
                            tabSource = FRAGMENT_SHORT_PLAY_TAB
                        }
                        FRAGMENT_DRAMA_HISTORY -> {
                            tabSource = FRAGMENT_DRAMA_HISTORY
                        }
                    }
                } else {
                    return tabSource
                }
            }
        }
        return tabSource
    }

    /**
     * Gives "bookStore" when the bookstore channel is RecommendFeedFragment and "theater" when the
     * short-play container child is; any other case gives "". The value differs in case from the
     * "bookstore" source used above, and the frame and view tags in openSeriesFloatingReward
     * depend on its exact spelling.
     */
    fun getFeedTabSource(activity: Activity): String {
        var tabSource = ""
        val curTopFragment = (activity as ActivityBase).coverFragmentManager.topFragment
        LOG.D(BaseRedPackAndAdFragment.TAG,"curTopFragment:$curTopFragment")
        if (curTopFragment is MainTabFragment) {
            val item = curTopFragment.currentTabFragment()
            if (item != null) {
                LOG.D(BaseRedPackAndAdFragment.TAG, "currentItemFragment:$item")
                if (item is BookLibraryFragment) {
                    item.currentChannelFragment?.let {
                        LOG.D(BaseRedPackAndAdFragment.TAG, "curFragment:${it}")
                        if (it.javaClass.simpleName == "RecommendFeedFragment") {
                            tabSource = "bookStore"
                        }
                        return tabSource
                    }
                } else if (item is ShortPlayerContainerFragment) {
                    val contanerChild = item.getCurrentFragment()
                    if (contanerChild != null) {
                        LOG.D(BaseRedPackAndAdFragment.TAG, "curFragment:${contanerChild}")
                        if (contanerChild.javaClass.simpleName == "RecommendFeedFragment") {
                            tabSource = "theater"
                        }
                    }
                } else {
                    return tabSource
                }
            }
        }
        return tabSource
    }


    /**
     * 请求系列短剧配置并处理回调
     * @param refresh 获取到配置后的回调
     */
    fun requestSeriesReadTaskConfig(refresh: ((ReadGoldTask) -> Unit)?) {
        // Launched in GlobalScope, so the request is not tied to any activity's lifecycle and is
        // not cancelled when one closes.
        GlobalScope.launch(Dispatchers.IO) {
            // Of the callbacks in this anonymous ReadTaskView, only updateGoldNum and refresh do
            // any work.
            ReadTaskManager.getInstance().fetchTaskForChapterEnd(object : ReadTaskView {
                override fun updateTotalCoin(curUsrTotalCoin: Int) {

                }

                override fun updateHalfWelfareUrl(url: String?) {

                }

                override fun showTaskPopup(task: ReadGoldTask?) {

                }

                override fun updateRiskBookIds(riskBookIds: Set<String>?) {

                }

                override fun updateGoldNum(todayGetNum: Int) {
                    try {
                        // Ignores todayGetNum and reads the "series_reading_task" config instead;
                        // refresh runs on the thread that delivers this callback, since this code
                        // does not switch threads.
                        val seriesConfig = PluginRely.getTaskByOpenBookConfig("series_reading_task")
                        if (seriesConfig != null) {
                            LOG.D(BaseRedPackAndAdFragment.TAG,"getTaskByOpenBookConfig callback: ${seriesConfig.configs}")
                            val config = seriesConfig.configs
                            // A null config or an empty configs collection skips refresh without
                            // any signal to the caller.
                            if (config.isNotEmpty()) {
                                refresh?.invoke(seriesConfig)
                            }
                        }
                    } catch (e: Throwable) {
                        // Any Throwable is caught and logged only in debug builds, so in release
                        // builds a failure is silent and refresh is not invoked.
                        if (PluginRely.isDebug()) {
                            LOG.E("SeriesRewardFloatingView", "onFailure:${e.message}")
                        }
                    }
                }

                override fun updateBookReadTotalTime(totalTime: Long) {

                }

                override fun showNewUserPopup(task: ConfigItem?) {
                }

                override fun updateNewUserGoldDialogConfig(config: NewUserGoldDialogConfig?) {

                }

                override fun refresh() {
                    // Registers this callback object with ReadTaskViewHelper, and only when
                    // refresh itself is called.
                    ReadTaskViewHelper.register(this)
                }

                override fun updateFloatConfig(floatConfig: FloatConfig?) {
                }


            })
        }
    }

}
