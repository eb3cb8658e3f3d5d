/*
 * Counts how long the user reads and, once an A/B-configured number of minutes is reached, adds a
 * bottom tip to the reading page asking them to add the book to the shelf. The read page calls
 * tryAddToBookShelfDelay on resume, pause on pause, and destroy on exit. Time builds up in
 * duration across pauses, and a main-thread coroutine waits out the remainder. showGuideDialog
 * adds the tip, reports an expose event, and removes the tip after three seconds or on either
 * button. Each button press reports both an analytics click and a tech-trace click.
 */
package com.torbedor.iReader.read.ui

import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dj.cihuai.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace
import com.torbedor.commonbusiness.techtrace.CustomErrorTechTrace
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 沉浸阅读时通过本地弹窗的方式引导用户加入书架
 */
object GuideAddToBookShelfStrategy {
    const val TAG = "引导加书架"

    /**
     * Milliseconds of reading time summed over earlier resume–pause spans. Only destroy resets it.
     */
    private var duration = 0L//累计阅读时长
    /**
     * elapsedRealtime at the last resume; pause measures the span from here.
     */
    private var resumeStamp = 0L //恢复时戳
    /**
     * Pending coroutine that shows the tip. It is null or inactive when nothing is scheduled.
     */
    private var job: Job? = null

    /**
     * content is the label of the pressed button and is the only field that differs between the
     * two click reports.
     */
    private fun clickGuideDialogEvent(content: String) {
        val json = JSONObject()
        json.put("pointId", "8251")
        json.put("page", APP.getString(R.string.bookbrowser_read_title))
        json.put("position", "阅读页底部")
        json.put("page_type", "reading")
        json.put("content", content)
        json.put("window_name", "阅读页底部加入书架提示")
        SensorsDataHelper.trackEvent2("click_window", json)
    }

    private fun clickGuideDialogTechEvent(content: String) {
        CustomCommonTechTrace(
            "reading",
            "guide_add_to_bookshelf", "click", content
        )
            .report(false)
    }

    /**
     * This coroutine is not kept in job, so pause and destroy do not cancel it. Removal is
     * harmless if a button has already removed the view.
     */
    private fun dismissDelay(rootView: ViewGroup, greyGroup: View) {
        CoroutineScope(Dispatchers.Main).launch {
            delay(3000L)
            removeViewIfHas(rootView, greyGroup)
        }
    }

    /**
     * Converts a minute count to milliseconds, for example "5" → 5 × 60 × 1000 = 300000. Null or
     * non-integer text returns -1, and "0" returns 0; the caller treats both as errors.
     */
    private fun minToLong(min: String?): Long {
        var result = -1L
        min?.let {
            val minLong = runCatching { min.toInt() * 60 * 1000L }.getOrNull()
            if (minLong == null) LOG.E(TAG, "$min is invalid strategy")
            else result = minLong
        }
        return result
    }

    /**
     * The view is removed only if it is a direct child of rootView, so repeated calls from a
     * button and the timer do nothing the second time.
     */
    fun removeViewIfHas(rootView: ViewGroup, greyGroup: View) {
        for (i in 0 until rootView.childCount) {
            if (rootView.getChildAt(i) == greyGroup) {
                rootView.removeView(greyGroup)
            }
        }
    }

    private fun reportErrorTech(strategy: String?){
        CustomErrorTechTrace(
            "reading",
            "guide_add_to_bookshelf", strategy ?: "null", -1
        ).report(false)
    }

    /**
     * The view is inflated without a parent and given FrameLayout params: 60dp tall, 12dp side
     * margins, 90dp above the bottom. The gravity only takes effect if rootView lays children out
     * as a FrameLayout.
     */
    fun showGuideDialog(rootView: ViewGroup, listener: IAddToBookShelf?) {
        val inflate = LayoutInflater.from(rootView.context)
            .inflate(R.layout.guide_add_to_book_shelf_float_view, null, false)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(60))
        layoutParams.leftMargin = Util.dipToPixel2(12)
        layoutParams.rightMargin = Util.dipToPixel2(12)
        layoutParams.bottomMargin = Util.dipToPixel2(90)
        layoutParams.gravity = Gravity.BOTTOM
        val addToBookshelf = inflate.findViewById<TextView>(R.id.add_to_bookshelf)
        val close = inflate.findViewById<ImageView>(R.id.close)
        // Each button removes the tip before notifying or reporting, so a later auto-dismiss finds
        // nothing to remove.
        addToBookshelf.setOnClickListener {
            removeViewIfHas(rootView, inflate)
            listener?.addToBookShelf()
            clickGuideDialogEvent("加入书架")
            clickGuideDialogTechEvent("加入书架")
            SensorsDataAutoTrackHelper.trackViewOnClick(it);
        }
        close.setOnClickListener {
            removeViewIfHas(rootView, inflate)
            clickGuideDialogEvent("关闭")
            clickGuideDialogTechEvent("关闭")
            SensorsDataAutoTrackHelper.trackViewOnClick(it);
        }
        inflate.layoutParams = layoutParams
        rootView.addView(inflate)
        showGuideDialogEvent()
        showGuideDialogTechEvent()
        // listener.show is called only after the view is attached and the expose events are sent.
        listener?.show()
        LOG.I(TAG, "GuideAddToBookShelfStrategy#showGuideDialog   弹窗展示，3s后消失")
        dismissDelay(rootView, inflate)
    }

    private fun showGuideDialogEvent() {
        val json = JSONObject()
        json.put("pointId", "8250")
        json.put("page", APP.getString(R.string.bookbrowser_read_title))
        json.put("position", "阅读页底部")
        json.put("page_type", "reading")
        json.put("window_name", "阅读页底部加入书架提示")
        SensorsDataHelper.trackEvent2("pop_window", json)
    }

    private fun showGuideDialogTechEvent() {
        CustomCommonTechTrace(
            "reading",
            "guide_add_to_bookshelf", "expose", ""
        )
            .report(false)
    }

    /**
     * Cancels a pending show and clears accumulated time, so the next reading session starts
     * counting from zero.
     */
    fun destroy() {
        job?.cancel()
        job = null
        duration = 0L
        LOG.I(TAG, "GuideAddToBookShelfStrategy#pause   退出阅读页")
    }

    /**
     * resumeStamp must already be set by tryAddToBookShelfDelay. For example, resuming at 10000 ms
     * and pausing at 70000 ms adds 60000 to duration.
     */
    fun pause() {
        job?.cancel()
        job = null
        val curStamp = SystemClock.elapsedRealtime()
        duration += curStamp - resumeStamp
        LOG.I(TAG, "GuideAddToBookShelfStrategy#pause   暂停，阅读时长:$duration")
    }

    fun tryAddToBookShelfDelay(rootView: ViewGroup, listener: IAddToBookShelf?) {
        // The resume time is updated even when a job is already active, so the next pause measures
        // from this call.
        resumeStamp = SystemClock.elapsedRealtime()
        if (job?.isActive == true) return
        val strategy = ABTestUtil.getUserGroupEventKey("f_38AC07513AD34B388FA999475FF80121")
        LOG.I(TAG, "GuideAddToBookShelfStrategy#tryAddToBookShelfDelay   配置时间:${strategy}分钟")
        // With no configured value, nothing is scheduled and no error is reported.
        strategy?:return

        val delayMSec = minToLong(strategy)
        if (delayMSec <= 0) {
            reportErrorTech(strategy)
        } else {
            // For example, a setting of "5" (300000 ms) with 120000 ms already read waits 180000
            // ms. If duration is already past the target, delay returns immediately and the tip
            // shows at once.
            val restDelayMSec = delayMSec - duration
            LOG.I(TAG, "GuideAddToBookShelfStrategy#tryAddToBookShelfDelay   弹窗展示剩余时间：$restDelayMSec")
            job = CoroutineScope(Dispatchers.Main)
                .launch {
                    delay(restDelayMSec)
                    showGuideDialog(rootView, listener)
                }
        }
    }

    /**
     * addToBookShelf runs when the add button is pressed; show runs once the tip has been added to
     * the page.
     */
    interface IAddToBookShelf {
        fun addToBookShelf()
        fun show()
    }

}
