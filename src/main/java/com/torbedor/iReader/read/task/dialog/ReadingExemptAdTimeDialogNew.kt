/*
 * Shows a reading-page dialog anchored to the bottom of the screen, with a minutes total written
 * as three single digits, a rewarded-video button and an optional VIP button. bindData fills the
 * texts and visibility from a Bundle, starts the Lottie animation and reports the exposure to
 * AdEntryManager. Each button click pauses the animation, reports the button text and dismisses
 * the dialog. Show and dismiss are handed to DialogLifecycleHook, while originalShow and
 * originalDismiss reach the AlertDialog implementation. originalShow sets
 * GlobalFieldRely.isShowingGlobalDialog, and the dismiss listener clears it.
 */
package com.torbedor.iReader.read.task.dialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dj.cihuai.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.View.box.NightShadowRelativeLayout
import com.torbedor.iReader.ad.video.VideoAdHelper
import com.torbedor.iReader.adThird.AdEntryManager
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.privilege.PrivilegeManager
import com.torbedor.iReader.read.task.IExemptAdTimeListener
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

class ReadingExemptAdTimeDialogNew(val mContext: Context, val bookId: String) : AlertDialog(mContext, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage), View.OnClickListener {
    /**
     * Notified only from the close button, before the dialog is dismissed; a touch-outside
     * dismissal does not call it.
     */
    interface onCloseDialogListener {
        fun onClose()
    }

    /**
     * Inflated eagerly at construction, so the findViewById fields below resolve before onCreate
     * attaches the view with setContentView.
     */
    val rootView = View.inflate(mContext, R.layout.read_exempt_ad_time_layout_new, null) as NightShadowRelativeLayout
    private val closeView: ImageView = rootView.findViewById(R.id.Id_top_close_iv)
    private val titleTV: TextView = rootView.findViewById(R.id.Id_title_tv)
    private val minuteHighTv: TextView = rootView.findViewById(R.id.Id_minute_high)
    private val minuteMiddleTv: TextView = rootView.findViewById(R.id.Id_minute_middle)
    private val minuteLowTv: TextView = rootView.findViewById(R.id.Id_minute_low)
    private val btnVipTv: TextView = rootView.findViewById(R.id.Id_vip_tv)
    private val btnRewardTv: TextView = rootView.findViewById(R.id.Id_reward_tv)
    private val lottieAnimationView: LottieAnimationView = rootView.findViewById(R.id.Id_reward_animation)
    /**
     * Receives onWatchVideoEnd(true) once the rewarded video closes after granting its reward.
     */
    var listener: IExemptAdTimeListener? = null
    var closeListener: onCloseDialogListener? = null
    /**
     * Set when a VIP or reward click has already been reported, so the dismiss listener skips its
     * own close report.
     */
    var hasReport = false
    /**
     * Written by the video callback's reward-result event and read by its later dismiss event;
     * once true it is never reset here.
     */
    var isRewarded = false

    init {
        // The first two radius arguments get 20dp and the last two get 0, with a white fill.
        val cornerSize = Util.dipToPixel4(20f)
        rootView.background = Util.getShapeRoundBg(cornerSize, cornerSize, 0f, 0f, Color.WHITE)
        titleTV.visibility = View.VISIBLE
    }

    /**
     * The isAnimating check means a click before bindData started playback leaves the view
     * untouched.
     */
    private fun pauseLottieAnimation() {
        if (lottieAnimationView.isAnimating) {
            lottieAnimationView.pauseAnimation()
        }
    }

    /**
     * Splits the value into hundreds, tens and units digits and pads with zeros: 7 gives 0,0,7; 45
     * gives 0,4,5; 120 gives 1,2,0. Any value with four or more characters, such as 1000, is
     * capped to 9,9,9.
     */
    private fun setFreeAdTimeTv(time: Int) {
        val num = time.toString()
        when (num.length) {
            1 -> {
                minuteHighTv.text = "0"
                minuteMiddleTv.text = "0"
                minuteLowTv.text = num
            }
            2 -> {
                val low = time % 10
                val middle = time / 10 % 10
                minuteHighTv.text = "0"
                minuteMiddleTv.text = middle.toString()
                minuteLowTv.text = low.toString()
            }
            3 -> {
                val low = time % 10
                val middle = (time / 10) % 10
                val high = (time / 10 / 10) % 10
                minuteHighTv.text = high.toString()
                minuteMiddleTv.text = middle.toString()
                minuteLowTv.text = low.toString()
            }
            else -> {
                minuteHighTv.text = "9"
                minuteMiddleTv.text = "9"
                minuteLowTv.text = "9"
            }
        }
    }

    private fun setLottieAnimation() {
        lottieAnimationView.playAnimation()
    }

    /**
     * Missing keys fall back to 0, false and empty text, and that empty text hides both the VIP
     * button and the reward button.
     */
    fun bindData(bundle: Bundle) {
        val rewardedSum = bundle.getInt("params_reward_time_sum", 0)
        val isShowVipEntrance = bundle.getBoolean("params_is_show_vip_entrance", false)
        val vipBtnTxt = bundle.getString("params_vip_button_text", "")
        val btnTxt = bundle.getString("params_first_button_text", "")
        LOG.APM_D("[EXEMPT_AD_TIME]", "[主工程] 从广告插件获取数据")
        LOG.APM_D("[EXEMPT_AD_TIME]", "[主工程]  总免广告激励视频时长  $rewardedSum")
        LOG.APM_D("[EXEMPT_AD_TIME]", "[主工程]  vip 入口文案 $isShowVipEntrance")
        LOG.APM_D("[EXEMPT_AD_TIME]", "[主工程]  激励视频入口文案 $btnTxt")
        // The VIP button needs both the flag and non-empty text; if either is missing it is set to
        // GONE.
        if (isShowVipEntrance && vipBtnTxt.isNotEmpty()) {
            btnVipTv.visibility = View.VISIBLE
            btnVipTv.text = vipBtnTxt
        } else {
            btnVipTv.visibility = View.GONE
        }
        // This branch only ever hides the reward button, so when there is text the button keeps
        // the visibility the layout gives it.
        if (btnTxt.isNotEmpty()) {
            btnRewardTv.text = btnTxt
        } else {
            btnRewardTv.visibility = View.GONE
        }
        setFreeAdTimeTv(rewardedSum)
        setLottieAnimation()
        // Reported once per bindData call, together with whether the VIP entrance was offered.
        AdEntryManager.reportShow(isShowVipEntrance)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // A rapid repeat click is ignored, but it is still passed to the click tracker before
        // returning.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        v?.let {
            when(it.id) {
                R.id.Id_top_close_iv -> {
                    // 点击关闭
                    pauseLottieAnimation()
                    AdEntryManager.reportClick("关闭")
                    closeListener?.onClose()
                    dismiss()
                }
                R.id.Id_vip_tv -> {
                    // 点击vip入口
                    pauseLottieAnimation()
                    val text = btnVipTv.text.toString()
                    AdEntryManager.reportClick(text)
                    hasReport = true
                    // The VIP page opens on the application handler 100ms later, after the dismiss
                    // below has already run.
                    IreaderApplication.getInstance().handler.postDelayed({
                        val bundle = Bundle()
                        bundle.putString("event_source_detail", "")
                        PrivilegeManager.getInstance().openVipPage(0, false, -1, bundle)
                    }, 100)
                    dismiss()
                }
                R.id.Id_reward_tv -> {
                    //  点击激励视频入口
                    pauseLottieAnimation()
                    val btnTxt = btnRewardTv.text.toString()
                    AdEntryManager.reportClick(btnTxt)
                    hasReport = true
                    // 弹出激励视频弹窗
                    VideoAdHelper.showRewardVideo(
                        "VIDEOFREE",
                        "VIDEO_NO_AD_READING",
                        bookId
                    ) { interfaceParam, c -> // 关闭时非主动关闭 就展示时长领取弹窗
                        if (VideoAdHelper.isRewardResult(interfaceParam)) {
                            isRewarded = interfaceParam.getBoolean("reward_video_result", false)
                            LOG.APM_D("[EXEMPT_AD_TIME]", " 看激励视频获得奖励？ $isRewarded")
                        } else if (VideoAdHelper.isCallbackEvent(interfaceParam, "param_video_callback_dismiss") && isRewarded) {
                            LOG.APM_D("[EXEMPT_AD_TIME]", " 展示领取奖励【弹窗】 ")
                            listener?.onWatchVideoEnd(true)
                        }
                    }
                    dismiss()
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content, outside-touch behaviour and listeners are set up here, so they exist only once
        // the first show has created the dialog.
        super.onCreate(savedInstanceState)
        setContentView(rootView)
        setCanceledOnTouchOutside(true)
        // Returning true for KEYCODE_BACK consumes the key, so back does not cancel the dialog;
        // other keys get default handling.
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                true
            } else {
                false
            }
        }
        // A cancel from an outside touch goes through the overridden dismiss, so it takes the same
        // hook path as the button clicks.
        setOnCancelListener {
            dismiss()
        }
        // Runs on every dismissal. It sends a close report only when no button click was reported,
        // and it always clears the global dialog flag.
        setOnDismissListener {
            if (!hasReport) {
                AdEntryManager.reportClick("关闭")
                hasReport = false
            }
            GlobalFieldRely.isShowingGlobalDialog = false
        }
        btnVipTv.setOnClickListener(this)
        btnRewardTv.setOnClickListener(this)
        closeView.setOnClickListener(this)
    }

    fun originalShow() {
        // Any exception while showing or laying out the window is swallowed, and in that case the
        // global dialog flag is not set.
        try {
            // The SystemBarUtil calls surround super.show(), with one call before it and two after
            // it.
            SystemBarUtil.dialogWindowFocusNotAle(window)
            super.show()
            SystemBarUtil.dialogWindowHideNavigationBar(window)
            SystemBarUtil.dialogWindowClearFocusNotAle(window)
            // The layout attributes are applied after super.show(), and they make the window a
            // full-width, content-height panel pinned to the bottom.
            val window = window
            val layoutParams = window!!.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
            window.setWindowAnimations(R.style.animation_default_dialog_buttom)
            GlobalFieldRely.isShowingGlobalDialog = true
        } catch (ignored: Exception) {

        }
    }

    /**
     * Calls AlertDialog's own dismiss, bypassing the override below.
     */
    fun originalDismiss() {
        super.dismiss()
    }

    /**
     * Dismiss requests from clicks, cancel and outside callers go to DialogLifecycleHook with this
     * dialog instead of closing it directly.
     */
    override fun dismiss() {
        DialogLifecycleHook.dismiss(this)
    }

    /**
     * Show is also handed to DialogLifecycleHook; originalShow holds the window setup.
     */
    override fun show() {
        DialogLifecycleHook.show(this)
    }
}
