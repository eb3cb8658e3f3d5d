/*
 * Shows a reward red-packet dialog for a SurpriseRedPacketModel. The constructor stores the model
 * and video count, inflates the layout and fills in its text; onCreate then attaches the view and
 * the click handlers. Tapping the option button may ask for login, may run rewarded ads until the
 * required count is used up, or may go straight to OnFetcherListener with the sub-task id. Closing
 * with the icon raises a persisted cancel counter. The show and dismiss overrides go through
 * DialogMidDrawAdProxy, while originalShow and originalDismiss reach the base Dialog directly.
 */
package com.torbedor.iReader.read.surpriseredpacket

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dj.cihuai.R
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.View.box.NightShadowLinearLayout
import com.torbedor.iReader.ad.video.VideoAdHelper
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.CONSTANT
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

open class SurpriseRedPacketDialog(context: Activity, model: SurpriseRedPacketModel?) : Dialog(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage), View.OnClickListener {
    companion object {
        const val TAG = "SurpriseRP"
        /**
         * This is the number of close-icon dismissals that makes dealCancelShow write a timestamp
         * seven days ahead and reset the counter.
         */
        const val DAY_MAX_CANCEL_COUNT = 3
    }

    private var mRootView: View? = null
    private var mTitleTv: TextView? = null
    private var mRewardCountTv: TextView? = null
    private var mRewardTypeTv: TextView? = null
    private var mOptionTv: TextView? = null
    private var mCloseIv: ImageView? = null
    private var mActivity: Activity? = null
    private val surpriseRedPacketModel: SurpriseRedPacketModel?
    private var mVideoCount = 0
    private var onFetcherListener: OnFetcherListener? = null
    fun setOnFetcherListener(listener: OnFetcherListener?) {
        onFetcherListener = listener
    }

    /**
     * This stays false only for the first getLimitString call in initParams. The first label
     * therefore reads "watch N videos", and later labels read "N more".
     */
    private var mHadFirstShowLimit = false


    /**
     * Bypasses the proxy. It raises the global dialog flag, which the dismiss listener clears, and
     * reports the popup with a taskId of 0 when the model is null.
     */
    fun originalShow() {
        super.show()
        GlobalFieldRely.isShowingGlobalDialog = true
        SensorsDataHelper.trackRedPacketPopup(
            mOptionTv?.text.toString(),
            surpriseRedPacketModel?.taskId ?: 0
        )
    }

    fun originalDismiss() {
        super.dismiss()
    }

    /**
     * The counter lives in SPHelperTemp, so it carries across dialog instances. With a stored 2,
     * the third close reaches the limit: the timestamp becomes server-or-phone time plus
     * 604,800,000 ms and the counter goes back to 0.
     */
    private fun dealCancelShow() {
        // 累计关闭达到上限后，7天内不再展示，并重新计数
        val curCancelCount =
            SPHelperTemp.getInstance().getInt(CONSTANT.SP_KEY_SURPRISE_CANCEL_COUNT, 0)
        val newCancelCount = curCancelCount + 1
        if (newCancelCount >= DAY_MAX_CANCEL_COUNT) {
            SPHelperTemp.getInstance().setLong(
                CONSTANT.SP_KEY_SURPRISE_CAN_SHOW_TIME_STAMP,
                PluginRely.getServerTimeOrPhoneTime() + 7 * 24 * 60 * 60 * 1000L
            )
            SPHelperTemp.getInstance().setInt(CONSTANT.SP_KEY_SURPRISE_CANCEL_COUNT, 0)
        } else {
            SPHelperTemp.getInstance().setInt(CONSTANT.SP_KEY_SURPRISE_CANCEL_COUNT, newCancelCount)
        }
    }

    /**
     * Example with videoCount 2: the first label asks to watch 2 videos to open the packet. After
     * one rewarded ad it asks to watch 1 more to claim.
     */
    private fun getLimitString(): String {
        return if (surpriseRedPacketModel != null && surpriseRedPacketModel.needWatchVideo) {
            if (mHadFirstShowLimit) "再看" + mVideoCount + "个视频可领取" else "看" + mVideoCount + "个视频拆红包"
        } else {
            "拆红包"
        }
    }

    private fun getRewardTypeString(): String {
        return if (surpriseRedPacketModel != null && surpriseRedPacketModel.isCashReward) {
            "元"
        } else {
            "金币"
        }
    }

    /**
     * Both overrides hand the dialog to DialogMidDrawAdProxy instead of calling super, so
     * safeDismiss goes through the proxy too.
     */
    override fun dismiss() {
        DialogMidDrawAdProxy.dismissHook(this)
    }

    override fun show() {
        DialogMidDrawAdProxy.showHook(this)
    }

    /**
     * The login callback calls reportCoin again, so the login check repeats before any reward
     * step.
     */
    private fun reportCoin() {
        if (!PluginRely.isLoginSuccess()) {
            val loginBundle = Bundle()
            loginBundle.putString("loginTriggerPosition", "阅读惊喜红包")
            MineRely.login(
                mActivity,
                loginBundle
            ) { this@SurpriseRedPacketDialog.reportCoin() }
            return
        }
        val model = this.surpriseRedPacketModel ?: return
        // A model that needs video but has a count of 0 pays out directly, just like a model that
        // needs no video.
        if (model.needWatchVideo) {
            if (mVideoCount > 0) {
                watchVideoAndReportCoin(model.subTaskId)
            } else {
                if (PluginRely.isDebug()) {
                    val message = "异常情况：需要看视频，但视频次数为0，直接发放奖励：${model.subTaskId}"
                }
                onFetcherListener?.onFetcher(model.subTaskId)
            }
        } else {
            onFetcherListener?.onFetcher(model.subTaskId)
        }
    }

    /**
     * 观看视频，并且在视频看完的情况下进行领取
     */
    private fun watchVideoAndReportCoin(subTaskId: Int) {
        VideoAdHelper.showVideoAd(
            "VIDEOFREE",
            "VIDEO_POP_WINDOW",
            100,
            object : Callback {
                // This flag is kept for each ad request, so the reward result is still known when
                // the later dismiss reply arrives.
                private var isReward = false
                override fun onReply(reply: Bundle?, vararg obj: Any?) {
                    if (VideoAdHelper.isVideoRewardReply(reply)) {
                        isReward = reply?.getBoolean("reward_video_result") ?: false
                    } else if (VideoAdHelper.hasCallbackFlag(
                            reply,
                            "param_video_callback_dismiss"
                        )
                    ) {
                        // Progress counts only on a dismiss after a reward; the null activity left
                        // after the dialog is dismissed also passes this check. The payout fires
                        // at 0. Otherwise the label shows the remaining count, and the user taps
                        // again for the next ad.
                        if (isReward && (mActivity == null || !mActivity!!.isFinishing)) {
                            mVideoCount -= 1
                            mOptionTv?.text = getLimitString()
                            if (mVideoCount == 0) {
                                onFetcherListener?.onFetcher(subTaskId)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Returns before inflating when the model is null. onCreate's setContentView depends on
     * mRootView being set here.
     */
    protected fun initParams(activity: Activity?) {
        if (surpriseRedPacketModel == null) {
            LOG.I(TAG, "surpriseRedPacketModel is null, return")
            return
        }
        mRootView = View.inflate(activity, R.layout.dialog_surprise_red_packet, null)
        (mRootView?.findViewById(R.id.Id_common_content_layout) as NightShadowLinearLayout?)?.apply {
            setCorners(Util.dipToPixel(APP.getResources(), 12f).toFloat(), 15)
        }
        mTitleTv = mRootView?.findViewById(R.id.title_tv)
        mRewardCountTv = mRootView?.findViewById(R.id.reward_count_tv)
        mRewardTypeTv = mRootView?.findViewById(R.id.reward_type_tv)
        mOptionTv = mRootView?.findViewById(R.id.option_tv)
        mCloseIv = mRootView?.findViewById(R.id.Id_red_packet_close)
        setCanceledOnTouchOutside(false)
        // Clears the global dialog flag and the activity reference, and first hides the navigation
        // bar again if the reading page is showing.
        setOnDismissListener {
            if (PluginRely.isReadingPage()) {
                mActivity?.let { SystemBarUtil.closeNavigationBar(it) }
            }
            mActivity = null
            GlobalFieldRely.isShowingGlobalDialog = false
        }
        // Back dismisses without calling dealCancelShow, so only the close icon counts toward the
        // cancel limit.
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                safeDismiss()
                return@setOnKeyListener true
            }
            false
        }

        mTitleTv?.text = surpriseRedPacketModel.showName
        mRewardCountTv?.text = surpriseRedPacketModel.rewardAmount
        mRewardTypeTv?.text = getRewardTypeString()
        mOptionTv?.text = getLimitString()
        mHadFirstShowLimit = true
    }

    /**
     * This block comes after every property initializer, and Kotlin runs those in declaration
     * order. The default values are therefore set before this block assigns mVideoCount and before
     * initParams reads it.
     */
    init {
        mActivity = context
        surpriseRedPacketModel = model
        mVideoCount = surpriseRedPacketModel?.videoCount ?: 0
        initParams(context)
    }

    override fun onClick(v: View) {
        if (Util.inQuickClick()) return
        if (v == mCloseIv) {
            safeDismiss()
            dealCancelShow()
        } else if (v == mOptionTv) {
            reportCoin()
            SensorsDataHelper.trackLuckyRedPacketClick(mOptionTv?.text.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mRootView!!)
        mOptionTv?.setOnClickListener(this)
        mCloseIv?.setOnClickListener(this)
        if (PluginRely.getEnableNight()) {
            mCloseIv?.setImageResource(R.drawable.ic_red_envelopes_btn_close_dark)
        } else {
            mCloseIv?.setImageResource(R.drawable.ic_red_envelopes_btn_close)
        }
    }

    fun safeDismiss() {
        PluginRely.runOnUiThread {
            dismiss()
        }
    }

    /**
     * Receives the sub-task id when the reward is due, either directly or after the last required
     * ad.
     */
    interface OnFetcherListener {
        fun onFetcher(subTaskId: Int)
    }
}
