package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The scene of a video feed: the pages of videos, and a line telling that videos load or that
 * there are none.
 */
class ShortVideoSceneView(context: Context) : FrameLayout(context) {

    private val pageView = ShortVideoPageView(context)
    private val stateView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        visibility = View.GONE
    }

    init {
        setBackgroundColor(Color.BLACK)
        addView(pageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(stateView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun pageView(): ShortVideoPageView = pageView

    fun showLoadingMore() {
        stateView.text = "加载中…"
        stateView.visibility = View.VISIBLE
    }

    /**
     * Ends a load. The line tells a failure, or an empty feed after a refresh (hasMore false:
     * no videos came); otherwise it goes away.
     */
    fun finishLoad(success: Boolean, isRefresh: Boolean, hasMore: Boolean) {
        if (!success) {
            stateView.text = "加载失败"
            stateView.visibility = View.VISIBLE
        } else if (isRefresh && !hasMore) {
            stateView.text = "暂无短剧"
            stateView.visibility = View.VISIBLE
        } else {
            stateView.visibility = View.GONE
        }
    }
}
