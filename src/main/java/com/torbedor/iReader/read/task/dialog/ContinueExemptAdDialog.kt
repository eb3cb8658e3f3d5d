/*
 * Shows a dialog announcing that ad-free reading time was credited, and lets the user watch reward
 * videos while a remaining count allows it. Callers load the content and count through
 * updateContentInfo and change the time text through updateTime. show() and dismiss() go to
 * DialogMidDrawAdHook, while originalShow and originalDismiss reach the real AlertDialog calls.
 * originalShow adjusts the system bars, sets GlobalFieldRely.isShowingGlobalDialog and logs an
 * exposure event. The dismiss listener clears that flag again.
 */
package com.torbedor.iReader.read.task.dialog

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dj.cihuai.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.ad.video.VideoAdHelper
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.SystemBarUtil
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.read.task.view.ContinueExemptAdTimeView
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

/**
 * 免广告时长到账弹窗
 */
class ContinueExemptAdDialog(val mContext: Context) :
    AlertDialog(mContext, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage),
    View.OnClickListener {

    /**
     * Taken from the bundle key, defaulting to 0 when the key is missing. At 0 the watch button
     * only dismisses the dialog instead of requesting a video.
     */
    private var remainWatchVideoCount: Int = 0
    var bookId: String? = null // 书籍ID

    /**
     * Built at construction, so updateContentInfo and updateTime can run before onCreate attaches
     * it as the content view.
     */
    val mContentView = ContinueExemptAdTimeView(mContext)

    private fun onClickEvent(contentTxt: String) {
        // Analytics errors are swallowed so that tracking can never break the dialog flow.
        try {
            val json = JSONObject().apply {
                put("window_name", "免广告到账")
                put("content", contentTxt)
            }
            LOG.APM_D("[EXEMPT_AD_TIME]", "点击布点：pop_window,具体信息：$json")
            SensorsDataHelper.trackEvent2("click_window", json)
        } catch (e: Exception) {
        }
    }

    private fun onDialogExpose() {
        try {
            val json = JSONObject().apply {
                put("window_name", "免广告到账")
            }
            LOG.APM_D("[EXEMPT_AD_TIME]", "曝光布点：pop_window,具体信息：$json")
            SensorsDataHelper.trackEvent2("pop_window", json)
        } catch (e: Exception) {
        }
    }

    fun originalShow() {
        try {
            // The window flag is set before super.show() and cleared only after the navigation bar
            // is hidden, so these three calls bracket the actual display.
            SystemBarUtil.dialogWindowFocusNotAle(window)
            super.show()
            SystemBarUtil.dialogWindowHideNavigationBar(window)
            SystemBarUtil.dialogWindowClearFocusNotAle(window)
            // This is reached only if super.show() did not throw. On failure the catch skips both
            // the global flag and the exposure event.
            GlobalFieldRely.isShowingGlobalDialog = true
            onDialogExpose()
        } catch (exception: Exception) {
        }
    }

    private fun updateTipsAndRemainCount(videoPageTactic: Bundle) {
        remainWatchVideoCount =
            videoPageTactic.getInt("params_exempt_ad_time_remain_reward_count", 0)
        // The count and the view's tips come from the same bundle, so they always describe one
        // snapshot.
        mContentView.updateContent(videoPageTactic)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mContentView)
        setCanceledOnTouchOutside(true)

        // 拦截返回键
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }

        // Cancelling goes through the dismiss() override, so closing by an outside touch also
        // passes through the hook.
        setOnCancelListener { dismiss() }

        setOnDismissListener {
            // Every dismissal is logged as a close, including the no-count path of the watch
            // button.
            onClickEvent("关闭")
            GlobalFieldRely.isShowingGlobalDialog = false
        }

        mContentView.btnWatchVideo.setOnClickListener(this)
        mContentView.btnClose.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // On a rapid repeat click only the click tracking runs, and nothing else happens.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }

        if (v != null) {
            if (v == mContentView.btnClose) {
                dismiss()
            } else if (v == mContentView.btnWatchVideo) {
                if (remainWatchVideoCount > 0) {
                    onClickEvent(mContentView.btnWatchVideo.text.toString())
                    VideoAdHelper.requestVideoAd(
                        "VIDEOFREE",
                        "VIDEO_NO_AD_READING",
                        bookId
                    ) { bundle, _ ->
                        if (VideoAdHelper.isDismissCallback(
                                bundle,
                                "param_video_callback_dismiss"
                            )
                        ) {
                            // 视频关闭后更新提示和剩余可看次数
                            val videoPageTactic = AdUtil.getVideoPageTactic()
                            videoPageTactic?.let { updateTipsAndRemainCount(it) }
                        }
                    }
                } else {
                    dismiss()
                }
            }
        }
        // This runs once on every non-quick path, including a null view.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    // 更新弹窗内容和书籍ID
    fun updateContentInfo(videoPageTactic: Bundle, bookId: String) {
        updateTipsAndRemainCount(videoPageTactic)
        this.bookId = bookId
    }

    fun updateTime(timeStr: String) {
        mContentView.setTime(timeStr)
    }

    /**
     * Closes the dialog directly, bypassing DialogMidDrawAdHook.
     */
    fun originalDismiss() {
        super.dismiss()
    }

    /**
     * super is not called here, so whether the dialog closes depends entirely on the hook.
     */
    override fun dismiss() {
        DialogMidDrawAdHook.hookAppCompatDialogDismiss(this)
    }

    override fun show() {
        DialogMidDrawAdHook.hookAppCompatDialogShow(this)
    }
}
