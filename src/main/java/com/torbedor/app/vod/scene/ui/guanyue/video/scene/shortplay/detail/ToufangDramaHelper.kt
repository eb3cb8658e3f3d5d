/*
 * Keeps process-wide state for entering the app through a drama "toufang" link. setTFUnderData
 * takes an invest type and an undertake key and records a type label. It updates the persisted
 * new-user flag and maps the key to a channel through NaviManager.channelMap and to a bottom bar
 * index through handleTFUnderTakeBar. It may then relaunch ActivityBookShelf at that index and
 * report the event. An in-memory counter lets this run once per process, while the new-user flag
 * and the count live in SPHelper. setAlreadyInitPosition should run before setTFUnderData, because
 * an unset initPosition of -1 never matches an index and always forces the relaunch.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import android.content.Intent
import com.torbedor.app.shortplay.base.util.ShortPlayEventUtil
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.bookshelf.manager.NaviManager
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

object ToufangDramaHelper {
    const val TAG = "ToufangDramaHelper"
    private const val KEY_IS_TOUFANG_NEW = "key_is_toufang_new"
    private const val KEY_DRAMA_TF_COUNT = "key_drama_tf_count"

    var isToufangReportStatus = false
    var mIsFromToufang = false
    var mIsAlreadyInTFChannel = false
    // ---------------------------------短剧投放相关----------------------------------------------------------------------
    var mTFChannel: String = "" // 最终承接channel
    var mTFType = "单本剧投放"
    var mTFBottomBarIndex = -1 // 最终承接到的底部导航栏位置
    var isTF2ShortPlay = false//给短剧页面使用
    var isTF2BookStore = false //给书城使用
    var isInUnderTakePosition = false // 短剧投放底部导航栏承接成功
    var isToufangForFeed = false // 是否是feed流投放
    /**
     * Held in memory only, so it starts at 0 again in a new process; it is separate from the
     * persisted KEY_DRAMA_TF_COUNT, which only getDramaTFCount and setDramaTFCount touch.
     */
    private var dramaUnderCount = 0 // 承接计数
    var initPosition = -1 // 记录初始化时所在的position

    /**
     * 获取短剧投放承接次数
     */
    fun getDramaTFCount(): Int {
        return SPHelper.getInstance().getInt(KEY_DRAMA_TF_COUNT, 0)
    }

    fun setDramaTFCount(count: Int) {
        SPHelper.getInstance().setInt(KEY_DRAMA_TF_COUNT, count)
    }
    /**
     * 获取投放是否为新用户
     */
    fun getIsToufangNew(): Int {
        // -1 means the flag was never written; setTFUnderData writes 0 on its first run ever and 1
        // on later runs, and resetToufangNewMark turns 0 into 1.
        return SPHelper.getInstance().getInt(KEY_IS_TOUFANG_NEW, -1)
    }

    /**
     * 设置是否为投放新用户
     */
    private fun setIsToufangNew(isNew: Int) {
        SPHelper.getInstance().setInt(KEY_IS_TOUFANG_NEW, isNew)
    }

    /*
    * 短剧投放后，重置投放标记，将新用户标记变为老用户
    */
    fun resetToufangNewMark() {
        // 只有在当前标记为0（新用户）时，才重置为1（老用户）
        val currentIsNew = getIsToufangNew()
        // Only 0 is changed, so a user still at -1 (never entered through toufang) stays unmarked
        // rather than becoming an old user.
        if (currentIsNew == 0) {
            LOG.D(TAG, "投放新用户转换为老用户")
            setIsToufangNew(1)
        } else {
            LOG.D(TAG, "重置投放标记 - 当前状态: $currentIsNew")
        }
    }
    fun isToufangNewUser(): Boolean {
        return getIsToufangNew() == 0
    }

    fun isTFUnderTake(): Boolean {
        // The index is assigned only by setTFUnderData, so this stays false until that method has
        // run past its early returns.
        return mTFChannel.isNotEmpty() && mTFBottomBarIndex != -1
    }

    // 点击底部导航栏，默认承接默认channel
    fun saveTFDefaultUnTake(unTakeTab: Int, unTakeChannel: String) {
        // Only the channel is stored; the tab argument is not kept.
        mDefaultChannel = unTakeChannel
    }

    var mDefaultChannel: String = ""
    fun setAlreadyInitPosition(position: Int) {
        initPosition = position
    }

    fun setIsUnderTakePosition(isUnderTake: Boolean) {
        isInUnderTakePosition = isUnderTake
    }

    // 短剧投放承接
    fun setTFUnderData(investType: String, underTake: String) {
        // These returns come before the counter increment, so a later call with valid data can
        // still do the undertake.
        if (investType.isEmpty() || underTake.isEmpty()) return
        if (dramaUnderCount >= 1) return // 只承接一次不再承接
        // Any other investType leaves mTFType at its previous value, which starts as "单本剧投放".
        if (investType == "duanju") {
            mTFType = "单本剧投放"
            LOG.D(TAG, "setTFUnderData - investType == duanju")
        } else if (investType == "theater") {
            mTFType = "免费剧场投放"
            LOG.D(TAG, "setTFUnderData - investType == $investType")
        }
        LOG.D(TAG, "handleTFUnderTakeBar -- underTake = $underTake")
        // Example: the first call on a fresh install reads -1 and writes 0; a call in a later
        // process reads 0 and writes 1.
        if (getIsToufangNew() == -1) { //首次投放标记为新用户
            LOG.D(TAG, "首次投放，标记为新用户")
            setIsToufangNew(0)
        } else {
            LOG.D(TAG, "非首次投放，标记为非新用户")
            setIsToufangNew(1)
        }
        mIsFromToufang = true
        setToufangEventStatus(true)
        mTFChannel = NaviManager.channelMap[underTake].toString()
        // isToufangForFeed is only ever set to true here and is never cleared by this object.
        if (mTFChannel == "SHORTPLAY_FEED" || mTFChannel == "SHORTPLAY03") {
            isToufangForFeed = true
        }
        // Besides returning the index, this call sets isTF2ShortPlay and isTF2BookStore as a side
        // effect.
        mTFBottomBarIndex = handleTFUnderTakeBar(underTake)
        // Example: initPosition 1 and underTake "short_play_feed_channel" give index 5, so
        // ActivityBookShelf is started with navPosition 5. The activity is read again inside the
        // Runnable when it runs on the UI thread.
        if (initPosition != mTFBottomBarIndex && PluginRely.getCurrActivity() != null) {
            LOG.D(
                TAG, "承接的position和mTFBottomBarIndex 不一致，initPosition = $initPosition -- " +
                        "mTFBottomBarIndex = $mTFBottomBarIndex"
            )
            IreaderApplication.getInstance().runOnUiThread(Runnable {
                val intent = Intent(PluginRely.getCurrActivity(), ActivityBookShelf::class.java).apply {
                    putExtra("navPosition", mTFBottomBarIndex)
                }
                PluginRely.getCurrActivity().startActivity(intent)
            })
        }
        // The report reads mTFBottomBarIndex and mTFChannel, so it must come after both are
        // assigned.
        reportUnderTakeInfo()
        dramaUnderCount++
        LOG.D(TAG, "dramaUnderCount = $dramaUnderCount")
        LOG.D(TAG, "handleTFUnderTakeBar -- mTFChannel = $mTFChannel")
        LOG.D(TAG, "handleTFUnderTakeBar -- mTFBottomBarIndex = $mTFBottomBarIndex")
        LOG.D(TAG, "投放新用户标记: ${getIsToufangNew()}")
    }

    private fun handleTFUnderTakeBar(underTake: String?): Int {
        LOG.D(TAG, "handleTFUnderTakeBar --- takeChannel = $underTake")
        // Null, empty and unknown keys all give index 1 but leave both flags unchanged; the three
        // "book_" keys give 1 and the three "short_play_" keys give 5.
        if (underTake.isNullOrEmpty()) return 1
        when (underTake) {
            "book_rec_channel" -> {
                isTF2ShortPlay = false
                isTF2BookStore = true
                return 1
            }

            "book_duanju_channel" -> {
                isTF2ShortPlay = false
                isTF2BookStore = true
                return 1
            }

            "book_feed_channel" -> {
                isTF2ShortPlay = false
                isTF2BookStore = true
                return 1
            }

            "short_play_duanju_channel" -> {
                isTF2BookStore = false
                isTF2ShortPlay = true
                return 5
            }

            "short_play_feed_channel" -> {
                isTF2BookStore = false
                isTF2ShortPlay = true
                return 5
            }

            "short_play_record_channel" -> {
                isTF2BookStore = false
                isTF2ShortPlay = true
                return 5
            }

            else -> return 1
        }
    }

    private fun reportUnderTakeInfo() {
        try {
            val jsonObject = JSONObject()
            // Only index 5 is named "短剧"; every other index, including 1, is reported as "书城".
            val barName: String = when (mTFBottomBarIndex) {
                5 -> {
                    "短剧"
                }

                else -> {
                    "书城"
                }
            }
            // A missing title gives null, and org.json's put with a null value leaves top_tab out;
            // a non-String entry throws and is caught below.
            val topTabName = NaviManager.titleMap[mTFChannel] as String?
            jsonObject.put("bar_tab", barName)
            jsonObject.put("top_tab", topTabName)
            jsonObject.put("toufangtype", mTFType)
            ShortPlayEventUtil.reportEvent(
                "task_start_to_drama", jsonObject
            )
        } catch (e: Exception) {
            // A failure is only logged; setTFUnderData still goes on and increments its counter.
            LOG.E(TAG, "reportUnderTakeInfo -- error")
            e.printStackTrace()
        }
    }

    /**
     * 在特定页面操作后设置埋点事件状态
     */
    fun setToufangEventStatus(status: Boolean) {
        LOG.D(TAG, "getToufangForEnterDuanjuPage---- isToufangForEnterDuanjuPage = $status")
        this.isToufangReportStatus = status
        // Both flags always move together here; isToufangFirstFramePlay is the property declared
        // just below.
        this.isToufangFirstFramePlay = status
    }
    var isToufangFirstFramePlay = false //true表示投放进入短剧开始播放之前，false其他情况
}
