/*
 * Builds and drives a row of four tappable coin cards, each showing one TaskRewardInfo item's coin
 * amount and a background chosen by its status. setData or updateDataAndAnim fill the cards from
 * the TaskRewardInfo kept in taskData. A tap goes from onClick to reportCoin, which asks for
 * login, plays a reward video first, or reports at once through TaskReportFetcher. The fetcher
 * answers through onSuccess or onFail; onSuccess re-reads the chapter-end task from
 * ReadTaskManager, refreshes the cards (with the flip-and-gather animation when a coin was drawn)
 * and shows a reward dialog or a toast. isShowRotateAnim blocks taps while that animation is
 * pending or running.
 */
package com.torbedor.iReader.read.Book.ChapFooter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.dj.cihuai.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.ad.ui.AdUiHelper
import com.torbedor.iReader.ad.video.VideoAdHelper
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.module.idriver.ad.ADEvent
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.read.task.TaskReportFetcher
import com.torbedor.iReader.read.task.TaskResultCallback
import com.torbedor.iReader.read.task.TaskRewardInfo
import com.torbedor.iReader.read.task.TaskRewardInfo.TaskItem
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

import org.json.JSONObject

/**
 * Acts as the click listener for all four cards and as the TaskResultCallback for its own
 * TaskReportFetcher, so report results come back to onSuccess and onFail on this instance.
 */
class CoinVideoJNIAdItem(
    activity: Activity
) : View.OnClickListener, TaskResultCallback {
    val TAG: String = "coin_" + "chapter_end"
    var rootView: FrameLayout
    val taskLayout: LinearLayout
    val titleView: TextView
    val cardView1: FrameLayout
    val cardView2: FrameLayout
    val cardView3: FrameLayout
    val cardView4: FrameLayout
    val cardBgView1: View
    val cardBgView2: View
    val cardBgView3: View
    val cardBgView4: View
    val coinTvNum1: TextView
    val coinTvNum2: TextView
    val coinTvNum3: TextView
    val coinTvNum4: TextView
    /**
     * Built last in init with this instance as its callback; every report in the class goes
     * through it with task id 1020.
     */
    var reportFetcher: TaskReportFetcher
    val handAnimView1: LottieAnimationView
    val handAnimView2: LottieAnimationView
    val handAnimView3: LottieAnimationView
    val handAnimView4: LottieAnimationView
    /**
     * Tap lock: onClick ignores card taps while it is true. updateDataAndAnim and
     * rotationAnimation set it, and the end of a gather animation in moveAnimation clears it.
     */
    var isShowRotateAnim = false
    var activity: Activity

    /**
     * Round currently shown; items[0..3] map to cards 1..4 by index. onClick, clickEvent and
     * onExpose read it, and it stays null until setData or updateDataAndAnim runs.
     */
    var taskData: TaskRewardInfo? = null

    /**
     * Maps an item status to a card face: 0 gives the open drawable, 1 the unopen one, 2 the get
     * one, and any other value falls back to the open drawable, so an unknown status still shows a
     * face.
     */
    internal fun getBgDrawableByStatus(status: Int): Drawable {
        return when (status) {
            0 -> APP.getResources().getDrawable(R.drawable.ic_coin_video_open)//可领取
            1 -> APP.getResources().getDrawable(R.drawable.ic_coin_video_unopen)//不可点击
            2 -> APP.getResources().getDrawable(R.drawable.ic_coin_video_get)//已经领取
            else -> APP.getResources().getDrawable(R.drawable.ic_coin_video_open)
        }
    }

    /**
     * Inflates the layout into a fresh FrameLayout, binds every card, coin text and hand view, and
     * hides the coin amounts and hand animations until data arrives.
     */
    init {
        this.activity = activity
        rootView = FrameLayout(this.activity)
        View.inflate(this.activity, R.layout.chapter_end_video_coin_layout, rootView)
        taskLayout = rootView.findViewById(R.id.Id_coin_video_layout)
        titleView = rootView.findViewById(R.id.Id_title_coin_tv)
        cardView1 = rootView.findViewById(R.id.Id_group_envelope_1)
        cardView2 = rootView.findViewById(R.id.Id_group_envelope_2)
        cardView3 = rootView.findViewById(R.id.Id_group_envelope_3)
        cardView4 = rootView.findViewById(R.id.Id_group_envelope_4)

        cardBgView1 = rootView.findViewById(R.id.Id_card_bg_1)
        cardBgView2 = rootView.findViewById(R.id.Id_card_bg_2)
        cardBgView3 = rootView.findViewById(R.id.Id_card_bg_3)
        cardBgView4 = rootView.findViewById(R.id.Id_card_bg_4)

        coinTvNum1 = rootView.findViewById(R.id.Id_coin_envelope_tv_1)
        coinTvNum2 = rootView.findViewById(R.id.Id_coin_envelope_tv_2)
        coinTvNum3 = rootView.findViewById(R.id.Id_coin_envelope_tv_3)
        coinTvNum4 = rootView.findViewById(R.id.Id_coin_envelope_tv_4)

        handAnimView1 = rootView.findViewById(R.id.Id_coin_envelope_anim_1)
        handAnimView2 = rootView.findViewById(R.id.Id_coin_envelope_anim_2)
        handAnimView3 = rootView.findViewById(R.id.Id_coin_envelope_anim_3)
        handAnimView4 = rootView.findViewById(R.id.Id_coin_envelope_anim_4)

        setViewVisibility(
            View.INVISIBLE,
            handAnimView1,
            handAnimView2,
            handAnimView3,
            handAnimView4,
            coinTvNum1,
            coinTvNum2,
            coinTvNum3,
            coinTvNum4
        )
        // Keeps all hand animations paused from the start; updateHandAnim later plays at most one
        // of them.
        pauseLottieAnim(handAnimView1, handAnimView2, handAnimView3, handAnimView4)

        cardView1.setOnClickListener(this)
        cardView2.setOnClickListener(this)
        cardView3.setOnClickListener(this)
        cardView4.setOnClickListener(this)
        setColorByNightMode()
        // Created after the views are bound and listeners set, so it exists before any tap can
        // reach reportCoin.
        reportFetcher = TaskReportFetcher(this)
    }

    /**
     * The root the host adds to its layout; it holds the inflated card row.
     */
    val view: View
        get() = rootView

    private fun pauseLottieAnim(vararg lottieAnimView: LottieAnimationView?) {
        for (view in lottieAnimView) {
            if (view != null) {
                view.pauseAnimation()
            }
        }
    }

    /**
     * Picks how a tapped item is claimed. A user who is not logged in is sent to login and nothing
     * is reported. A clickable item whose round has a hand animation or a video goes through
     * watchVideoAndReportCoin; any other case reports index currentPosition at once. The result
     * arrives later in onSuccess or onFail.
     */
    private fun reportCoin(
        currentPosition: Int,
        bji: TaskRewardInfo,
        n: TaskRewardInfo.TaskItem
    ) {
        if (!PluginRely.isLoginSuccess()) {
            val bundle = Bundle()
            bundle.putString("loginTriggerPosition", "章节末尾红包")
            MineRely.login(activity, bundle, null)
            return
        }
        LOG.APM_I("coin_TaskReportFetcher", "当前轮= " + bji.items)
        LOG.APM_I(
            "coin_TaskReportFetcher",
            "选中taskItem= " + n + " " + bji.hasHandAnim() + " " + bji.hasVideo()
        )
        if (n.isClickable()) {
            if (bji.hasHandAnim()) {
                watchVideoAndReportCoin(currentPosition) //看视频
            } else {
                if (bji.hasVideo()) {
                    watchVideoAndReportCoin(currentPosition) //看视频
                } else {
                    reportFetcher.reportTask(1020, currentPosition)
                }
            }
        } else {
            reportFetcher.reportTask(1020, currentPosition)
        }
    }

    /**
     * Shows a reward video and reports the item only after the video closes with a reward earned.
     * The reward reply must come before the dismiss callback; if the dismiss comes with no earlier
     * reward reply, or the reply lacks reward_video_result, isReward stays false and nothing is
     * reported.
     */
    private fun watchVideoAndReportCoin(itemIndex: Int) {
        VideoAdHelper.showRewardVideo("VIDEOFREE", "VIDEO_READENDREWARD", 100,
            object : Callback {
                var isReward = false
                override fun onReply(reply: Bundle?, vararg obj: Any) {
                    if (VideoAdHelper.isRewardReply(reply)) {
                        isReward = reply?.getBoolean("reward_video_result") ?: false
                    } else if (VideoAdHelper.isDismissCallback(
                            reply,
                            "param_video_callback_dismiss"
                        )
                    ) {
                        // Skips the report when the activity is finishing, so no result or dialog
                        // is raised for a closing screen.
                        if (isReward && !activity.isFinishing) {
                            reportFetcher.reportTask(1020, itemIndex)
                        }
                    }
                }
            })
    }

    /**
     * A null or empty message falls back to the default error string resource; any other message
     * is shown as is.
     */
    override fun onFail(msg: String?) {
        if (msg == null || msg.length == 0) {
            APP.showToast(R.string.coin_task_receive_error_default)
        } else {
            APP.showToast(msg)
        }
    }

    /**
     * Handles a report result. The body goes to ReadTaskManager before the null check, so the
     * manager sees the null as well; a null body then only shows the default no-reward toast.
     */
    override fun onSuccess(body: JSONObject?) {
        ReadTaskManager.getInstance().parseChapterEndTask(body)
        if (body == null) {
            APP.showToast(R.string.coin_task_none_default)
            return
        }
        // optInt yields 0 when gold_num is absent, which counts as no coins in the check below.
        val num = body.optInt("gold_num")
        // Reads the round back from ReadTaskManager instead of from the body, so the cards show
        // whatever parseChapterEndTask stored.
        val bji = ReadTaskManager.getInstance().getChapterEndTask(false)
        // Only a round that has a drawn coin is re-rendered, and it is rendered through
        // updateDataAndAnim, which also starts the flip-and-gather animation when the round asks
        // for it.
        if (bji != null && bji.hasCoinDrawn()) {
            updateDataAndAnim(bji)
        }
        // Shows the no-reward toast only when no coins came back and the round exists and is all
        // done. Any other case opens a dialog with num, including num 0 when the round is null.
        if (num <= 0 && bji != null && bji.isAllDone()) {
            APP.showToast(R.string.coin_task_none_default)
        } else {
            // Uses the global dialog ad view when AdUtil reports one can be shown; otherwise it
            // falls back to the plain AdUiHelper dialog with the coin count as text.
            AdUtil.isCanShowGlobalDialogAd(activity) { isShow, adView ->
                if (isShow) {
                    AdUtil.showGlobalAdDialogAd(
                        adView,
                        activity,
                        num,
                        "章节末尾红包",
                        null
                    )
                } else {
                    AdUiHelper.showAdDialog(activity, num.toString())
                }
            }
        }
    }

    internal fun setCardBackGround(container: View?, drawable: Drawable?) {
        if (container != null) {
            container.background = drawable
        }
    }

    private fun setTextContent(textView: TextView, content: String) {
        textView.text = content
    }

    private fun setViewVisibility(visibility: Int, vararg containers: View?) {
        for (view in containers) {
            if (view != null) {
                view.visibility = visibility
            }
        }
    }

    /**
     * Renders one item on the card at index 0..3; any other index changes nothing. With isAnim the
     * card shows its coin amount on the status-0 face and its hand view is left as the caller set
     * it. Without isAnim the amount shows only for a done item, the face follows item.status, and
     * the hand view is visible only when showHandAnimFlag is true.
     */
    private fun updateItemData(
        item: TaskItem,
        index: Int,
        isAnim: Boolean,
        showHandAnimFlag: Boolean
    ) {
        when (index) {
            0 -> {
                setTextContent(coinTvNum1, (item.coinNum).toString())
                // The flip case reveals every amount first; rotationAnimation later turns the card
                // and hides the amount again.
                if (isAnim) {
                    coinTvNum1.setVisibility(View.VISIBLE)
                    setCardBackGround(cardBgView1, getBgDrawableByStatus(0))
                } else {
                    // INVISIBLE rather than GONE keeps the card's size, so the row does not reflow
                    // as amounts appear.
                    coinTvNum1.visibility =
                        if (item.isDone()) View.VISIBLE else View.INVISIBLE
                    setCardBackGround(cardBgView1, getBgDrawableByStatus(item.status))
                    if (showHandAnimFlag) {
                        setViewVisibility(View.VISIBLE, handAnimView1)
                    } else {
                        setViewVisibility(View.INVISIBLE, handAnimView1)
                    }
                }
            }

            1 -> {
                setTextContent(coinTvNum2, (item.coinNum).toString())
                if (isAnim) {
                    coinTvNum2.setVisibility(View.VISIBLE)
                    setCardBackGround(cardBgView2, getBgDrawableByStatus(0))
                } else {
                    coinTvNum2.visibility =
                        if (item.isDone()) View.VISIBLE else View.INVISIBLE
                    setCardBackGround(cardBgView2, getBgDrawableByStatus(item.status))
                    if (showHandAnimFlag) {
                        setViewVisibility(View.VISIBLE, handAnimView2)
                    } else {
                        setViewVisibility(View.INVISIBLE, handAnimView2)
                    }
                }
            }

            2 -> {
                setTextContent(coinTvNum3, (item.coinNum).toString())
                if (isAnim) {
                    coinTvNum3.setVisibility(View.VISIBLE)
                    setCardBackGround(cardBgView3, getBgDrawableByStatus(0))
                } else {
                    coinTvNum3.visibility =
                        if (item.isDone()) View.VISIBLE else View.INVISIBLE
                    setCardBackGround(cardBgView3, getBgDrawableByStatus(item.status))
                    if (showHandAnimFlag) {
                        setViewVisibility(View.VISIBLE, handAnimView3)
                    } else {
                        setViewVisibility(View.INVISIBLE, handAnimView3)
                    }
                }
            }

            3 -> {
                setTextContent(coinTvNum4, (item.coinNum).toString())
                if (isAnim) {
                    coinTvNum4.setVisibility(View.VISIBLE)
                    setCardBackGround(cardBgView4, getBgDrawableByStatus(0))
                } else {
                    coinTvNum4.visibility =
                        if (item.isDone()) View.VISIBLE else View.INVISIBLE
                    setCardBackGround(cardBgView4, getBgDrawableByStatus(item.status))
                    if (showHandAnimFlag) {
                        setViewVisibility(View.VISIBLE, handAnimView4)
                    } else {
                        setViewVisibility(View.INVISIBLE, handAnimView4)
                    }
                }
            }
        }
    }

    /**
     * Runs one card's flip. secondStep starts first and turns the card from 0 to -90 degrees,
     * edge-on; RotationEndListener then swaps the face and starts firstStep, which turns it from
     * 90 back to 0. When that ends, moveAnimation runs the gather, for about 2000 ms in total per
     * card.
     */
    private fun rotationAnimation(
        coinNumTv: TextView?,
        cardBgView: View,
        frameLayout: FrameLayout,
        index: Int
    ) {
        // Set again here as well as by the caller, so taps stay blocked even if this runs without
        // updateDataAndAnim.
        isShowRotateAnim = true
        if (coinNumTv != null) {
            coinNumTv.visibility = View.VISIBLE
        }
        // Built here but started only by RotationEndListener once secondStep ends, so the card
        // comes back from the other side after the face swap.
        val firstStep = ObjectAnimator.ofFloat(frameLayout, "rotationY", 90f, 0f)
        firstStep.duration = 500
        firstStep.interpolator = LinearInterpolator()
        firstStep.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                super.onAnimationEnd(animator)
                moveAnimation(frameLayout, index)
            }

            override fun onAnimationStart(animator: Animator) {
                super.onAnimationStart(animator)
            }

        })
        val secondStep = ObjectAnimator.ofFloat(frameLayout, "rotationY", 0f, -90f)
        secondStep.duration = 500
        secondStep.interpolator = LinearInterpolator()
        secondStep.addListener(RotationEndListener(coinNumTv, this, cardBgView, firstStep))
        secondStep.start()
    }

    /**
     * Finishes the first half-turn while the card is edge-on: hides the coin amount, sets the face
     * for TASK_ITEM_STATUS_DRAWABLE_CAN, starts the return half-turn and sets the title from
     * taskData's dialogTitle. It keeps a reference to the owning item to reach these views and
     * data.
     */
    internal class RotationEndListener(
        val coinTv: TextView?,
        val item: CoinVideoJNIAdItem,
        val cardBgView: View,
        val firstStep: ObjectAnimator
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            coinTv?.setVisibility(View.INVISIBLE)
            cardBgView.background =
                item.getBgDrawableByStatus(TaskItem.TASK_ITEM_STATUS_DRAWABLE_CAN)
            firstStep.start()
            item.titleView.text = item.taskData?.dialogTitle()
        }
    }

    /**
     * Slides the card toward a shared point and back to 0. For cards 0 and 1 the peak shift is
     * center - right + width/2 - d, and for 2 and 3 it is -(left - center + width/2 + d), where d
     * is 16 dp in pixels. Both put the card's middle at center - d in the parent's coordinates.
     * Example: center 540, d 48, card left 40 and width 200 gives 540 - 240 + 100 - 48 = 352,
     * moving its middle from 140 to 492.
     */
    private fun moveAnimation(container: FrameLayout, index: Int) {
        // Half the display width, used as the center line in the formulas below.
        val screenWidth = PluginRely.getDisplayWidth() / 2
        // 构造平移动画
        var translationXAnimator: ObjectAnimator? = null
        when (index) {
            0, 1 -> {
                //前两个在中心轴左侧，需要向右移动
                translationXAnimator = ObjectAnimator.ofFloat(
                    container, View.TRANSLATION_X, 0f,
                    ((screenWidth - (container.right)) + (container.width) / 2 - Util.dipToPixel2(16f)).toFloat(),
                    0f
                )
            }
            2, 3 -> {
                // 后两个在中心轴右侧，需要向左移动
                translationXAnimator = ObjectAnimator.ofFloat(
                    container, View.TRANSLATION_X, 0f,
                    -(((container.left) - screenWidth + container.width / 2 + Util.dipToPixel2(
                        16f
                    ))).toFloat(),
                    0f
                )
            }
        }
        if (translationXAnimator != null) {
            translationXAnimator.duration = 1000
            translationXAnimator.interpolator = AccelerateDecelerateInterpolator()
            translationXAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    super.onAnimationEnd(animator)
                    // All four cards gather at the same time, so the first one to finish clears
                    // the tap lock.
                    isShowRotateAnim = false
                }
            })
            translationXAnimator.start()
        }
    }

    /**
     * Pauses every hand animation, then plays the one at index; an index of -1, used when no item
     * is pending, leaves all of them paused.
     */
    private fun updateHandAnim(index: Int) {
        pauseLottieAnim(handAnimView1, handAnimView2, handAnimView3, handAnimView4)
        when (index) {
            0 -> handAnimView1.playAnimation()
            1 -> handAnimView2.playAnimation()
            2 -> handAnimView3.playAnimation()
            3 -> handAnimView4.playAnimation()
        }
    }

    private fun updateCoinNumColor(textcolor: Int, vararg textViews: TextView?) {
        for (textView in textViews) {
            if (textView != null) {
                textView.setTextColor(textcolor)
            }
        }
    }

    /**
     * Each early return still calls trackViewOnClick, so the click is tracked once on every path.
     * Taps during a quick-click window, with a null view or while the flip animation is pending or
     * running are dropped before any report.
     */
    override fun onClick(view: View?) {
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return // 防止多次点击
        }
        if (view == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        if (isShowRotateAnim) {
            LOG.APM_D(TAG, "正在执行 洗牌动画，不响应点击")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        when (view.getId()) {
            R.id.Id_group_envelope_1 -> {
                taskData?.let {
                    val n = it.items[0]
                    // The return inside let leaves onClick, so a tap on a done card neither
                    // reports nor calls clickEvent.
                    if (n.isDone()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }
                    LOG.APM_D(
                        TAG,
                        "当前点击的轮数是：" + it.positionNumber +
                                ",子任务id是：" + n.subTaskId +
                                ",taskID is: " + it.taskId
                    )
                    reportCoin(0, it, n)
                }
                // Sends the 1-based block number. It also runs when taskData is null, in which
                // case nothing is reported.
                clickEvent(1)
            }

            R.id.Id_group_envelope_2 -> {
                taskData?.let {
                    val n = it.items[1]
                    if (n.isDone()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }
                    LOG.APM_D(
                        TAG,
                        "当前点击的轮数是：" + it.positionNumber +
                                ",子任务id是：" + n.subTaskId +
                                ",taskID is: " + it.taskId
                    )
                    reportCoin(1, it, n)
                }
                clickEvent(2)
            }

            R.id.Id_group_envelope_3 -> {
                taskData?.let {
                    val n = it.items[2]
                    if (n.isDone()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }
                    LOG.APM_D(
                        TAG,
                        "当前点击的轮数是：" + it.positionNumber +
                                ",子任务id是：" + n.subTaskId +
                                ",taskID is: " + it.taskId
                    )
                    reportCoin(2, it, n)
                }
                clickEvent(3)
            }

            R.id.Id_group_envelope_4 -> {
                taskData?.let {
                    val n = it.items[3]
                    if (n.isDone()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        return
                    }
                    LOG.APM_D(
                        TAG,
                        "当前点击的轮数是：" + it.positionNumber +
                                ",子任务id是：" + n.subTaskId +
                                ",taskID is: " + it.taskId
                    )
                    reportCoin(3, it, n)
                }
                clickEvent(4)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Night mode dims the whole row to alpha 0.55 and picks a different rounded background and
     * coin text color; day mode restores full alpha. It only sets the views' colors, so it can be
     * called again without other effects.
     */
    fun setColorByNightMode() {
        val isNight = PluginRely.getEnableNight() //夜间模式
        if (isNight) {
            taskLayout.alpha = 0.55f
        } else {
            taskLayout.alpha = 1.0f
        }
        val colorBg = if (isNight) 0x1AFFFFFF else 0x0D333333
        taskLayout.background = Util.getShapeRoundBg(0, 0, Util.dipToPixel4(12f), colorBg)

        val colorCoinTextColor = if (isNight) "#867C5B" else "#FFEAA8"
        updateCoinNumColor(
            Color.parseColor(colorCoinTextColor),
            coinTvNum1,
            coinTvNum2,
            coinTvNum3,
            coinTvNum4
        )
    }

    /**
     * Renders a round without the flip animation. The hand marker goes to the first item that is
     * not done, and only when the round has a hand animation. Example: items done, done, open,
     * open give position 2, so only card 3 shows and plays its hand.
     */
    public fun setData(data: TaskRewardInfo) {
        if (data != null) {
            this.taskData = data
            LOG.APM_D(TAG, "setData: $taskData")
            setViewVisibility(
                View.INVISIBLE,
                coinTvNum1,
                coinTvNum2,
                coinTvNum3,
                coinTvNum4,
                handAnimView1,
                handAnimView2,
                handAnimView3,
                handAnimView4
            )
            // When isFlipAnim is true, the amounts are shown on open faces by updateItemData, but
            // no rotation and no hand animation start here; only updateDataAndAnim runs the flip.
            val isAnim = data.isFlipAnim()
            val handAnimFlag = data.hasHandAnim()

            titleView.text = data.title()
            val taskItems = data.items
            var handAnimPosition = -1
            // handAnimPosition is set before updateItemData for the same index, so the first
            // pending item itself gets the marker.
            for ((count, item) in taskItems.withIndex()) {
                if (!item.isDone()) {
                    if (handAnimPosition < 0) {
                        handAnimPosition = count
                    }
                }
                updateItemData(
                    item,
                    count,
                    isAnim,
                    if (handAnimFlag) count == handAnimPosition else false
                )
            }
            // With every item done, handAnimPosition stays -1 and updateHandAnim only pauses all
            // the hand views.
            if (!isAnim) {
                if (handAnimFlag) {
                    updateHandAnim(handAnimPosition)
                }
            }
        }
    }

    /**
     * Sends the click tracking event; any Throwable from building or sending it is caught and
     * dropped, so tracking never interrupts the tap.
     */
    fun clickEvent(index: Int) {
        try {
            val tJson = JSONObject()
            tJson.put("position", "章节末尾红包")
            // With taskData null these puts add no position_number or strategy_id keys, since
            // org.json's put with a null value removes the key.
            tJson.put("position_number", taskData?.positionNumber)
            tJson.put("block_number", index)
            tJson.put("strategy_id", taskData?.strategyId)
            SensorsDataHelper.trackEvent2("click_read_content", tJson)
            LOG.APM_D(TAG, "点击布点：$tJson")
        } catch (e: Throwable) {

        }
    }

    /**
     * Records an exposure: the video entrance event only when the round has a video entrance, and
     * the exposure tracking event every time, even with no data. Errors are caught and dropped as
     * in clickEvent.
     */
    fun onExpose() {
        try {
            if (taskData != null) {
                if (taskData!!.hasVideoEntrance()) {
                    ADEvent.adEvent2VideoEntrance("VIDEO_READENDREWARD")
                }
            }
            val tJson = JSONObject()
            tJson.put("position", "章节末尾红包")
            tJson.put("position_number", taskData?.positionNumber)
            tJson.put("strategy_id", taskData?.strategyId)
            SensorsDataHelper.trackEvent2("get_read_content", tJson)
            LOG.APM_D(TAG, "曝光布点：$tJson")
        } catch (e: Throwable) {

        }
    }

    /**
     * Same rendering as setData, but a flip round also starts the animation on all four cards
     * after 1500 ms, about 3500 ms in all before the gather ends. It is the path onSuccess uses
     * after a coin is drawn.
     */
    fun updateDataAndAnim(data: TaskRewardInfo) {
        if (data != null) {
            this.taskData = data
            // 存储最新的数据
            setViewVisibility(
                View.INVISIBLE,
                coinTvNum1,
                coinTvNum2,
                coinTvNum3,
                coinTvNum4,
                handAnimView1,
                handAnimView2,
                handAnimView3,
                handAnimView4
            )
            val isAnim = data.isFlipAnim()
            val handAnimFlag = data.hasHandAnim()
            titleView.text = data.title()
            val taskItems = data.items
            var handAnimPosition = -1
            for ((index, item) in taskItems.withIndex()) {
                if (!item.isDone()) {
                    if (handAnimPosition < 0) {
                        handAnimPosition = index
                    }
                }
                updateItemData(
                    item,
                    index,
                    isAnim,
                    if (handAnimFlag) index == handAnimPosition else false
                )
            }
            // The delay keeps the revealed amounts on screen before the cards turn; all four
            // rotationAnimation calls start in the same frame so the cards move together.
            if (isAnim) {
                //翻牌动画执行
                IreaderApplication.getInstance().getHandler().postDelayed({
                    rotationAnimation(coinTvNum1, cardBgView1, cardView1, 0)
                    rotationAnimation(coinTvNum2, cardBgView2, cardView2, 1)
                    rotationAnimation(coinTvNum3, cardBgView3, cardView3, 2)
                    rotationAnimation(coinTvNum4, cardBgView4, cardView4, 3)
                }, 1500)
                // Set before the delay, so taps are blocked during the 1500 ms wait as well as
                // during the animation.
                isShowRotateAnim = true
                // Recorded on the round right away, before the delayed animation has run.
                data.markFlipStarted()
            } else {
                if (handAnimFlag) {
                    updateHandAnim(handAnimPosition)
                }
            }
        }
    }
}
