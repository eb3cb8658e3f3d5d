/*
 * Tracks the launch funnel of one toufang drama and reports each stage. saveToufangInfo or
 * saveFeedData stores the target ids and sets isTF, and firstReport records the drama now playing.
 * Page-open, start-play and first-frame results then advance a state value. An event goes to
 * SensorsDataHelper only when isTF is set and the stored drama id equals the playing one. State
 * codes are ordered by stage (1x open, 2x start, 3x render, with 1 for fail and 2 for success),
 * changeState refuses to move backwards, and reportPlayerPageBackPressed uses the state to send
 * one failure for the first stage not yet reached.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.tools.LOG
import java.util.HashMap

object ToufangDramaReportNew {
    const val TAG: String = "TouFangDramaReportNew"

    private const val STATE_NONE: Int = 0
    private const val STATE_PAGE_OPEN_FAIL: Int = 11
    private const val STATE_PAGE_OPEN_SUCCESS: Int = 12

    private const val STATE_START_PLAY_ERROR: Int = 21
    private const val STATE_START_PLAY_SUCCESS: Int = 22

    private const val STATE_RENDER_ERROR: Int = 31
    private const val STATE_RENDER_SUCCESS: Int = 32

    @JvmStatic
    var isTouFangDuanJu: Boolean = false

    var toufangDuanjuId = 0
    var toufangDuanjuName: String = ""
    var toufangJujiId = 0
    var toufangJujiName: String = ""

    var duanjuId = 0
    /**
     * Only changeState writes this, and this object never resets it to STATE_NONE.
     */
    private var state = STATE_NONE

    /**
     * 投放相关状态信息是否需要上报
     */
    var isTF = false

    var isFeedTF = false //是否来自feed

    fun getIsFeedTF(): Boolean {
        return isFeedTF
    }

    private fun changeState(newState: Int): Boolean {
        // Equal values are accepted. Example: at 22 (start success), a late page-open 12 is
        // rejected, but the calling report method still sends its event.
        if (state > newState) {
            return false
        }
        state = newState
        return true
    }

    /**
     * 保存feed流信息
     */
    fun saveFeedData(dramaId: Int?, dramaName: String?, jujiId: Int?) {
        // Feed流和专属短剧，只会存在一种的情况，标记成立，其余情况标记不成立
        isTF = true
        isFeedTF = true
        LOG.D(TAG, "saveFeedData isFeedTF = " + true)
        toufangDuanjuId = dramaId ?: 0
        toufangDuanjuName = dramaName ?: ""
        toufangJujiId = jujiId ?: 0
    }

    fun setIsFeedTF(isFeed: Boolean) {
        isTF = isFeedTF
        isFeedTF = isFeed
        LOG.D(TAG, "setIsFeedTF isFeedTF = $isFeed")
    }

    fun saveToufangInfo(dramaId: Int?, dramaName: String?, jujiId: Int?, jujiOrder: Int?) {
        // Feed流和专属短剧，只会存在一种的情况，标记成立，其余情况标记不成立
        isTF = true
        toufangDuanjuId = dramaId ?: 0
        toufangDuanjuName = dramaName ?: ""
        toufangJujiId = jujiId ?: 0
        // Example: jujiOrder 3 gives "第3集" and null gives an empty name; saveFeedData never writes
        // this field, so it keeps its earlier value.
        toufangJujiName = if (jujiOrder != null) "第" + jujiOrder + "集" else ""
    }

    private fun duanjuReport(eventName: String, isSuccess: Boolean, msg: String?) {
        val pamaMap: MutableMap<String?, String?> =
            HashMap<String?, String?>()

        pamaMap.put("duanju_id", toufangDuanjuId.toString())
        pamaMap.put("duanju_name", toufangDuanjuName)
        pamaMap.put("juji_id", toufangJujiId.toString())
        pamaMap.put("juji_name", toufangJujiName)
        LOG.D(TAG, "duanjuReport - map = $pamaMap -- msg = $msg  -- state = $isSuccess")
        // The drama id is sent both as its own argument and inside the parameter map.
        SensorsDataHelper.trackLaunchEventFull(
            eventName,
            0,
            if (isSuccess) "success" else "fail",
            msg,
            toufangDuanjuId.toString(),
            null,
            pamaMap
        )
    }


    private fun reportPlayerOpen(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            changeState(STATE_PAGE_OPEN_SUCCESS)
        } else {
            changeState(STATE_PAGE_OPEN_FAIL)
        }
        // The state has already advanced above, even when the event is not sent.
        if (!isTF || toufangDuanjuId != duanjuId) {
            return
        }
        duanjuReport("task_toufang_openplay", isSuccess, msg)
    }

    /**
     * 短剧进入页面 首次上报
     */
    fun firstReport(curPlayId: Int) {
        duanjuId = curPlayId
        // On a mismatch only duanjuId changes, so later stage reports for this drama are also
        // dropped by their id check.
        if (curPlayId == toufangDuanjuId) {
            isTouFangDuanJu = true
            reportPlayerOpen(true, "进入到短剧播放的页面")
        }
    }


    /**
     * 用户在播放页 返回退出，补偿上报一条失败的；
     */
    fun reportPlayerPageBackPressed() {
        isTouFangDuanJu = false
        // Example: state 0 sends an open failure, 12 sends a start-play failure and 22 a render
        // failure; 31 or 32 sends nothing.
        if (state < STATE_PAGE_OPEN_FAIL) {
            reportPlayerOpen(false, "开剧过程中，用户点击返回退出")
        } else if (state < STATE_START_PLAY_ERROR) {
            reportPlayerStartPlay(false, "开剧过程中，用户点击返回退出")
        } else if (state < STATE_RENDER_ERROR) {
            reportPlayerRenderFirstFrame(false, "开剧过程中，用户点击返回退出")
        }
    }

    /**
     * 首帧渲染 上报
     */
    fun reportPlayerRenderFirstFrame(isSuccess: Boolean, msg: String) {
        if (isSuccess) {
            changeState(STATE_RENDER_SUCCESS)
        } else {
            changeState(STATE_RENDER_ERROR)
        }

        if (!isTF || toufangDuanjuId != duanjuId) {
            return
        }
        duanjuReport("task_toufang_firstframeplay", isSuccess, msg)
    }

    /**
     * startplay的状态 上报
     */
    fun reportPlayerStartPlay(isSuccess: Boolean, msg: String) {
        if (isSuccess) {
            changeState(STATE_START_PLAY_SUCCESS)
        } else {
            changeState(STATE_START_PLAY_ERROR)
        }
        if (!isTF || toufangDuanjuId != duanjuId) {
            return
        }
        duanjuReport("task_toufang_startplay", isSuccess, msg)
    }

    @JvmStatic
    val isToufangDrama: Boolean
        /**
         * 判断是否为投放短剧
         */
        get() {
            // This is the same check the report methods use before sending.
            if (!isTF) {
                return false
            }
            return toufangDuanjuId == duanjuId
        }
}
