/*
 * Caches the short-drama history list for the history grid and refreshes it lazily. A local
 * broadcast receiver only sets a dirty flag, and the list is requeried from DramaDataHelper on the
 * next notifyDataSetChanged call. Because this is a singleton object, the cached list, the flags
 * and the receiver registration are shared by every caller. destroy unregisters the receiver for
 * all of them until notifyDataSetChanged registers it again. getCount and getBean read whichever
 * list was last loaded and treat a null list as empty.
 */
package com.torbedor.app.shortplay.bottomBar.history

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.bookshelf.manager.BookshelfManager
import com.torbedor.iReader.bookshelf.manager.DramaDataHelper
import com.torbedor.iReader.tools.LOG
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 看剧历史数据管理。
 *
 * <p>直接读取 DramaDataHelper 的历史数据，收到历史变化广播后标记数据需要刷新。</p>
 */
object DramaHistoryManager : ShelfParentManager() {

    const val TAG = "DramaHistoryManager"

    // 短剧历史数据列表
    @Volatile
    private var mDramaList: CopyOnWriteArrayList<BookshelfManager.HistoryItem?>? = null

    @Volatile
    private var mIsDataChanged = true
    /**
     * Starts true so the first notifyDataSetChanged loads the list; the receiver sets it back to
     * true, and notifyDataSetChanged clears it after each requery.
     */
    @Volatile
    private var mIsDramaDataChanged = true

    // ==================== BroadcastReceiver ====================

    /**
     * 广播接收器：监听短剧历史数据变化
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        // Only the history-change action is handled; a null intent or any other action does
        // nothing.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "dj.action.read.history.change" -> {
                    LOG.D(TAG, "DramaHistoryManager received ACTION_READ_HISTORY_INFO_CHANGE")
                    // Only marks the cache dirty; the requery waits for the next
                    // notifyDataSetChanged.
                    onDramaDataChanged()
                }
            }
        }
    }

    /**
     * 监听者状态：用于避免重复注册广播
     */
    @Volatile
    private var mIsReceiverRegistered = false

    /**
     * 注册广播接收器（尚未注册时）
     */
    private fun registerReceiverIfNeeded() {
        if (mIsReceiverRegistered) return
        try {
            val filter = IntentFilter().apply {
                addAction("dj.action.read.history.change")
            }
            val context = APP.getAppContext()
            // LocalBroadcastManager delivers only broadcasts sent through it within this process.
            LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, filter)
            // Set only after registration succeeds, so a failed attempt is retried on the next
            // notifyDataSetChanged.
            mIsReceiverRegistered = true
            LOG.D(TAG, "DramaHistoryManager broadcast receiver registered")
        } catch (e: Exception) {
            LOG.E(TAG, "Failed to register broadcast receiver", e)
        }
    }

    /**
     * 清理资源：取消注册广播接收器
     */
    fun destroy() {
        // Returns early when the receiver is not registered, so repeated calls, or a call before
        // any refresh, do nothing.
        if (!mIsReceiverRegistered) return
        try {
            val context = APP.getAppContext()
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver)
            mIsReceiverRegistered = false
            LOG.D(TAG, "DramaHistoryManager broadcast receiver unregistered")
        } catch (e: Exception) {
            LOG.E(TAG, "Failed to unregister broadcast receiver", e)
        }
    }

    override fun getCount(book: Boolean): Int {
        // The book argument is not used; a null list and an empty list both give 0.
        return if (mDramaList.isNullOrEmpty()) 0 else mDramaList?.size ?: 0
    }

    override fun getBean(index: Int, checkContext: Boolean): BookshelfManager.HistoryItem? {
        // Example: with 3 items, index 3 or -1 logs and returns null; a null list returns null for
        // any index.
        if (mDramaList.isNullOrEmpty() || index < 0 || index >= mDramaList?.size ?: 0) {
            LOG.D(TAG, "mDramaList.isNullOrEmpty()  = " + mDramaList.isNullOrEmpty() + "  position = " + index + ".  mDramaList?.size  = " + (mDramaList?.size ?: 0))
            return null
        }

        LOG.D(TAG, "DramHistoryManager - mDramaList[position] = " + mDramaList?.get(index))
        return mDramaList?.get(index)
    }

    /**
     * 确保广播接收器已注册，数据有变化时重新查询历史列表
     */
    fun notifyDataSetChanged() {
        // Registering here rather than at object creation means the receiver is back in place
        // after destroy as soon as the next refresh runs.
        registerReceiverIfNeeded()
        // Requeries only when flagged, so repeated calls with no history-change broadcast in
        // between reuse the cached list.
        if (mIsDramaDataChanged) {
            mDramaList = DramaDataHelper.queryHistory()
            LOG.D(TAG, "DramaHistoryManger mDramaList.size = " + mDramaList?.size)
            mIsDramaDataChanged = false
        }
    }

    fun onDramaDataChanged() {
        LOG.D(TAG, "DramaHistoryManger onDramaDataChanged")
        mIsDramaDataChanged = true
    }

    fun isDramaDataChanged(): Boolean {
        return mIsDramaDataChanged
    }

    fun isDataChanged(): Boolean {
        return mIsDataChanged
    }
}
