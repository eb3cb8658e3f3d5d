/*
 * Shows a bottom-anchored exit dialog with up to three recommended titles, a coin-task progress
 * line, and buttons to keep watching, watch more or close. Each click is reported to an optional
 * OnButtonClickListener and then the dialog is dismissed. The dialog's show and dismiss go through
 * ExitRecommendDialogBoostWeave. When the reading page is active, those proxies hide the mid-draw
 * video ad on show and clear the shared DialogVisibilityHook flag on dismiss, and then call the
 * real Dialog methods.
 */
package com.torbedor.app.shortplay.player.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.dj.cihuai.R
import com.knightboost.lancet.api.Scope
import com.knightboost.lancet.api.annotations.Insert
import com.knightboost.lancet.api.annotations.TargetClass
import com.knightboost.lancet.api.annotations.TargetMethod
import com.zalmevel.DialogVisibilityHook
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.app.shortplay.base.bean.CoinTaskViewModel
import com.torbedor.app.shortplay.base.util.AllVideoTaskManager
import com.torbedor.app.shortplay.player.bean.PlayEndRecommendBean
import com.torbedor.iReader.ad.video.VideoAdHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.read.ui.BookBrowserFragment
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.imageloader.ZYImageLoader
import com.torbedor.ui.widget.magicindicator.buildins.UIUtil
import com.torbedor.utils.Util
import com.torbedor.utils.extension.dpToPx
import com.torbedor.utils.extension.getDp

/**
 * The dialog is its own click listener for every clickable view, and onClick tells them apart by
 * view identity, id or tag.
 */
class ExitRecommendDialog : Dialog, View.OnClickListener {
    /**
     * Only the list constructor sets this. With the themed constructor it stays null, so the
     * recommendation row is hidden.
     */
    private var recommendList: MutableList<PlayEndRecommendBean.RecommendBean>? = null
    private var dialogRootView: View? = null

    private var onButtonClick: OnButtonClickListener? = null
    private var tvWatchKeep: TextView? = null
    private var tvWatchMore: TextView? = null
    /**
     * Set only when the constructor's context is a FragmentActivity; fillCoinView needs it to
     * fetch the shared CoinTaskViewModel.
     */
    private var mActivity: FragmentActivity? = null

    /**
     * init runs with no recommendations and no activity reference.
     */
    constructor(context: Context, theme: Int) : super(context, theme) {
        init()
    }

    constructor(
        context: Context,
        recommendList: MutableList<PlayEndRecommendBean.RecommendBean>?
    ) : super(context) {
        this.recommendList = recommendList
        // The activity reference must be stored before init, because init calls fillCoinView,
        // which reads it.
        this.mActivity = if (context is FragmentActivity) context else null
        init()
    }

    private fun fillCoinView(coinView: TextView) {
        // Scoping the ViewModel to the activity reads the same watched duration the rest of the
        // activity updates. This throws if mActivity was never set.
        val viewModel: CoinTaskViewModel = ViewModelProvider(mActivity!!).get(
            CoinTaskViewModel::class.java
        )
        val durationTime = viewModel.durationTime
        // When the current watch time matches no pending task, the coin view keeps whatever text
        // its layout gives it.
        val currentTask = AllVideoTaskManager.getCurrentTask(durationTime)
        if (currentTask == null) {
            return
        }
        // remaining minutes, rounded up, at least one
        val text = Html.fromHtml(
            "再看<font color = '#F64637'>" + ((currentTask.taskTime - durationTime + 60 * 1000 - 1) / (60 * 1000)).coerceAtLeast(
                1
            ) + "</font>分钟" + "可得<font color = '#F64637'>" + currentTask.taskCoinNum + "</font>金币"
        )
        // For example, taskTime 300000 and durationTime 210000 give (90000 + 59999) / 60000 = 2
        // minutes. A target already reached gives zero or less, which is raised to 1.
        coinView.text = text
    }

    @SuppressLint("SetTextI18n")
    private fun fillRecommendView(rootView: LinearLayout, totalWidth: Int) {
        // An empty or null list hides the whole row instead of leaving blank space.
        if (this.recommendList.isNullOrEmpty()) {
            rootView.visibility = View.GONE
            return
        }
        val itemWidth = dpToPx(80).toInt()
        for ((index, recommendBean) in this.recommendList!!.withIndex()) {
            // At most the first three entries are shown; any further items are ignored.
            if (index >= 3) {
                break
            }
            val contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_exit_dialog_recommand_item, rootView, false)
            contentView?.findViewById<ImageView>(R.id.iv_cover)?.let {
                (it.layoutParams as LinearLayout.LayoutParams).width = itemWidth
                ZYImageLoader.loadRoundImage(
                    it,
                    recommendBean.coverUrl,
                    getDp(8).toInt(),
                    placeholderResId = R.drawable.bg_shape_solid_0d000000_corner_8,
                    errorResId = R.drawable.bg_shape_solid_0d000000_corner_8
                )
            }
            contentView?.findViewById<TextView>(R.id.tv_name)?.text = recommendBean.name
            contentView?.findViewById<TextView>(R.id.tv_total_count)?.text =
                recommendBean.targetCount.toString() + "集"
            // The bean stored in the tag is what onClick reads back to report which title was
            // tapped.
            contentView?.setOnClickListener(this)
            contentView?.tag = recommendBean
            val layoutParams = LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A zero-width spacer with weight 1 goes before the second and third items, which
            // spreads them across the row. Three items lay out as item, gap, item, gap, item, and
            // a single item stays at the start.
            if (index == 1 || index == 2) {
                val emptyView = View(context)
                val space = LinearLayout.LayoutParams(0, 1).apply {
                    weight = 1f
                }
                rootView.addView(emptyView, space)
            }
            rootView.addView(contentView, layoutParams)
        }
    }

    private fun init() {
        // The layout is inflated with no parent, and setContentView attaches it to the dialog
        // window.
        dialogRootView = LayoutInflater.from(context).inflate(R.layout.dialog_exit_recommend, null, false)
        setContentView(dialogRootView!!)
        // A translucent background, full width, wrap height and bottom gravity make the dialog sit
        // like a sheet at the bottom of the screen.
        window!!.setBackgroundDrawable(context.getDrawable(R.drawable.translucent_bg))
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        window!!.attributes = params

        val totalWidth = UIUtil.getScreenWidth(context)
        // Both fill steps run once here in construction, so later changes to the list or to the
        // coin task do not refresh an existing dialog.
        dialogRootView?.findViewById<LinearLayout>(R.id.ll_recommend_root)
            ?.let { fillRecommendView(it, Util.dipToPixel2(totalWidth)) }

        dialogRootView!!.findViewById<TextView>(R.id.tv_coin)
            ?.let { fillCoinView(it) }
        dialogRootView!!.findViewById<View>(R.id.iv_close)
            ?.setOnClickListener(this)
        tvWatchKeep = dialogRootView?.findViewById(R.id.tv_watch_keep)
        tvWatchMore = dialogRootView?.findViewById(R.id.tv_watch_more)

        tvWatchKeep?.setOnClickListener(this)
        tvWatchMore?.setOnClickListener(this)
        // Touches outside the panel do not close it, so the buttons are the usual way out.
        setCanceledOnTouchOutside(false)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // The keep and more buttons are matched by view identity against the fields set in init;
        // other views are matched by id.
        if (v == tvWatchMore) {
            if (onButtonClick != null) {
                onButtonClick!!.onWatchMoreClick()
            }
            dismiss()
        } else if (v == tvWatchKeep) {
            if (onButtonClick != null) {
                onButtonClick!!.onWatchKeepClick()
            }
            dismiss()
        } else if (v.id == R.id.item_root) {
            val bean = v.tag as? PlayEndRecommendBean.RecommendBean
            bean?.let {
                onButtonClick?.onRecommendClick(it)
            }
            dismiss()
        } else if (v.id == R.id.iv_close) {
            dismiss()
            onButtonClick?.onCloseClick()
        }
        // Runs after every branch, including clicks that matched nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    fun setOnButtonClickListener(buttonClickListener: OnButtonClickListener?) {
        this.onButtonClick = buttonClickListener
    }

    /**
     * The proxies call these instead of dismiss or show. Calling the overridden methods would
     * route back into the proxy and recurse.
     */
    internal fun originalDismiss() {
        super.dismiss()
    }

    internal fun originalShow() {
        super.show()
    }

    /**
     * The ad bookkeeping is applied every time this dialog is shown or dismissed.
     */
    override fun dismiss() {
        ExitRecommendDialogBoostWeave.proxyDismiss(this)
    }

    override fun show() {
        ExitRecommendDialogBoostWeave.proxyShow(this)
    }

    interface OnButtonClickListener {
        fun onWatchKeepClick()
        fun onWatchMoreClick()
        fun onRecommendClick(recommendBean: PlayEndRecommendBean.RecommendBean)
        fun onCloseClick()
    }

    companion object {
        const val SP_KEY_EXIT_RECOMMEND_DIALOG_SHOW_TIME = "sp_key_exit_recommend_dialog_show_time"
    }
}

// Hooks around Dialog show/dismiss that coordinate mid-draw ads on the reading page.
internal object ExitRecommendDialogBoostWeave {

    @JvmStatic
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    fun proxyDismiss(dialog: ExitRecommendDialog) {
        // A failure while looking up the activity or fragment is only logged, so it cannot stop
        // the dialog from closing.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook")
            val currActivity: Activity? = APP.getCurrActivity()
            if (currActivity is ActivityBase) {
                val topFragment: BaseFragment<*>? = currActivity.coverFragmentManager.topFragment
                LOG.D(
                    "DialogMidDrawAdProxy",
                    "\u63d2\u6869dialog!!!!!!!!!!!!! topFragment:" + topFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading
                )
                // The check matches when the reading fragment is on top of the cover stack, or
                // when the global reading flag is set while some other fragment is on top.
                if (topFragment is BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D(
                        "DialogMidDrawAdProxy",
                        "\u63d2\u6869dialog \u9605\u8bfb\u9875\u5173\u95ed\u65b0\u4e2d\u63d2:"
                    )
                    // Clears the flag that proxyShow sets, so other code reading
                    // DialogVisibilityHook sees that no dialog covers the reading page.
                    DialogVisibilityHook.dialogMidDrawAdShown = false
                }
            }
        } catch (e: Exception) {
            LOG.D("DialogMidDrawAdProxy", "\u63d2\u6869dialog \u51fa\u73b0\u5f02\u5e38:" + e)
        } finally {
            // Runs on every path, including after an exception, so the dialog is always dismissed.
            dialog.originalDismiss()
        }
    }

    @JvmStatic
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    fun proxyShow(dialog: ExitRecommendDialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook")
            val currActivity: Activity? = APP.getCurrActivity()
            if (currActivity is ActivityBase) {
                val topFragment: BaseFragment<*>? = currActivity.coverFragmentManager.topFragment
                LOG.D(
                    "DialogMidDrawAdProxy",
                    "\u63d2\u6869dialog!!!!!!!!!!!!! topFragment:" + topFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading
                )
                // Uses the same reading-page test as proxyDismiss, so a show and dismiss that both
                // happen on the reading page set and then clear the flag.
                if (topFragment is BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D(
                        "DialogMidDrawAdProxy",
                        "\u63d2\u6869dialog \u9605\u8bfb\u9875\u5173\u95ed\u65b0\u4e2d\u63d2:"
                    )
                    // The ad is stopped and hidden before the flag is set and before the dialog
                    // becomes visible.
                    VideoAdHelper.stopMidDrawAd()
                    VideoAdHelper.hideMidDrawAd()
                    DialogVisibilityHook.dialogMidDrawAdShown = true
                }
            }
        } catch (e: Exception) {
            LOG.D("DialogMidDrawAdProxy", "\u63d2\u6869dialog \u51fa\u73b0\u5f02\u5e38:" + e)
        } finally {
            // The dialog is shown even if the ad handling above threw.
            dialog.originalShow()
        }
    }
}
