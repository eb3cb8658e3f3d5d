/*
 * Moves short-drama data between the dramaitem and dramahistory tables reached through DBAdapter
 * and the shelf's HistoryItem objects. initInternalDrama seeds a fixed drama list once, behind a
 * shared-preferences flag. queryAll and queryHistory turn each selected row into a ShelfItem plus
 * a DramaHolder. saveHistory rewrites one drama's history row, pushes its episode onto a matching
 * shelf row and notifies listeners, and queryDramaHistoryData reads a stored episode and progress
 * back. The column-index fields are object state that both query methods refresh on every row.
 */
package com.torbedor.iReader.bookshelf.manager

import android.annotation.SuppressLint
import android.database.Cursor
import android.os.SystemClock

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.bookshelf.item.DramaHolder
import com.torbedor.iReader.bookshelf.ui.ShelfItem
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shared-preferences key of the flag that records that seeding has run.
 */
private const val INTERNAL_DRAMA = "internal_drama"

/**
 * Silences the lint check on passing getColumnIndex results, which can be -1, straight to the
 * cursor getters.
 */
@SuppressLint("Range")
object DramaDataHelper {

    //ShelfItem 字段
    private var mShelfItemType = -1
    /**
     * Column positions from the last row read. queryAll and queryHistory both overwrite them on
     * every row, so their values carry nothing from one call to the next.
     */
    private var mShelfItemOrder = -1

    // DramaItem 字段
    private var dramaId = -1
    /**
     * Same per-row column positions for the drama columns; only sourceType is checked for -1
     * before use.
     */
    private var zyDramaId = -1
    private var id = -1
    private var name = -1
    private var count = -1
    private var currCount = -1
    private var status = -1
    private var url = -1
    private var time = -1
    private var type = -1
    private var sourceType = -1


    /**
     * mapOf keeps insertion order, so forEach in initInternalDrama visits these entries as
     * written, which is what pairs each one with INTERNAL_DRAMA_EPISODEE_INFO by position.
     */
    private val INTERNAL_DRAMA_LIST = mapOf(
        54000885 to "一人之下：修仙归来",
        54000497 to "团宠千金的马甲又被扒了",
        54000790 to "丑妻逆袭，颜值惊艳全球",
        54000779 to "途经你的盛放",
        54000594 to "相亲失败后，我拉着总裁闪婚了",
        54000405 to "极品保镖之神域龙尊",
    )

    /**
     * Episode totals by position in INTERNAL_DRAMA_LIST: the first entry gets 175 and the sixth
     * gets 140. A map entry with no matching total here makes the array read throw, which is
     * caught and rolls the whole seeding back.
     */
    private val INTERNAL_DRAMA_EPISODEE_INFO = arrayOf(175, 132, 117, 145, 145, 140)


    /**
     * 初始化内置短剧
     */
    @Synchronized
    fun initInternalDrama() {
        // @Synchronized locks on DramaDataHelper, so a second caller waits, then finds the flag
        // already set and returns here.
        if (SPHelper.getInstance().getBoolean(INTERNAL_DRAMA, false)) {
            return
        }
        // One transaction wraps all the inserts: they commit together, or endTransaction discards
        // them all.
        DBAdapter.getInstance().beginTransaction()
        try {
            var index = 0
            // Each entry gets order maxOrder - index - 1. With maxOrder 10, the six entries get 9
            // down to 4, so the last entry sorts first in queries ordered by shelfItemOrder
            // ascending.
            val maxOrder = DBAdapter.getInstance().queryDramaFirstOrder()
            INTERNAL_DRAMA_LIST.forEach { (t, u) ->
                DBAdapter.getInstance().insertDrama(
                    DramaHolder().apply {
                        mDramaId = t.toLong()
                        mDramaName = u
                        mCurrentCount = 1
                        mTotalCount = INTERNAL_DRAMA_EPISODEE_INFO[index]
                        mStatus = "完结"
                        mTime = SystemClock.elapsedRealtime()
                        mType = 31
                    }, maxOrder - index - 1, 7
                )
                index += 1
            }
            // Reached only when every insert returned without throwing; otherwise endTransaction
            // rolls back.
            DBAdapter.getInstance().setTransactionSuccessful()
        } catch (e: Throwable) {
            LOG.e(e)
        } finally {
            DBAdapter.getInstance().endTransaction()
        }
        // Runs after the finally block, so the flag is set whether or not the inserts committed,
        // and later calls return early either way.
        SPHelper.getInstance().setBoolean(INTERNAL_DRAMA, true)
    }

    /**
     * Builds one HistoryItem per dramaitem row, pairing a ShelfItem with a DramaHolder. On any
     * exception the error is logged, and the list holds the rows read before it.
     */
    fun queryAll(): CopyOnWriteArrayList<BookshelfManager.HistoryItem> {
        val list = CopyOnWriteArrayList<BookshelfManager.HistoryItem>()
        DBAdapter.getInstance().beginTransaction()
        var cursor: Cursor? = null
        try {
            // Only shelf item types 7 and 5 are read, in ascending shelfItemOrder, and the list
            // keeps that order.
            cursor = DBAdapter.getInstance().rawQuery(
                "select * from dramaitem where shelfItemType == 7 or shelfItemType == 5 order by shelfItemOrder",
                null
            )
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    val historyItem = BookshelfManager.HistoryItem()
                    val shelfItem = ShelfItem()
                    // Column positions are looked up again for every row and kept in the shared
                    // object fields.
                    mShelfItemType = cursor.getColumnIndex("shelfItemType")
                    mShelfItemOrder = cursor.getColumnIndex("shelfItemOrder")
                    shelfItem.itemType = cursor.getInt(mShelfItemType)
                    shelfItem.order = cursor.getInt(mShelfItemOrder)
                    historyItem.shelfItem = shelfItem
                    val dramaHolder = DramaHolder()
                    if (dramaId == -1) {

                    }
                    id = cursor.getColumnIndex("id")
                    dramaId = cursor.getColumnIndex("drama_id")
                    zyDramaId = cursor.getColumnIndex("play_id")
                    name = cursor.getColumnIndex("short_play_name")
                    currCount = cursor.getColumnIndex("current_count")
                    count = cursor.getColumnIndex("total_count")
                    url = cursor.getColumnIndex("url")
                    status = cursor.getColumnIndex("drama_status")
                    time = cursor.getColumnIndex("drama_update_time")
                    type = cursor.getColumnIndex("drama_type")
                    sourceType = cursor.getColumnIndex("drama_source_type")
                    dramaHolder.mID = cursor.getLong(id)
                    dramaHolder.mDramaId = cursor.getLong(dramaId)
                    dramaHolder.mZyDramaId = cursor.getInt(zyDramaId)
                    dramaHolder.mDramaName = cursor.getString(name)
                    var currentCount = cursor.getInt(currCount)
                    // Counts below 1 are raised to 1, so a stored 0 or -3 becomes 1; the total
                    // gets the same treatment.
                    if (currentCount < 1) {
                        currentCount = 1
                    }
                    dramaHolder.mCurrentCount = currentCount
                    var totalCount = cursor.getInt(count)
                    if (totalCount < 1) {
                        totalCount = 1
                    }
                    dramaHolder.mTotalCount = totalCount
                    dramaHolder.mUrl = cursor.getString(url)
                    dramaHolder.mStatus = cursor.getString(status)
                    dramaHolder.mTime = cursor.getLong(time)
                    dramaHolder.mType = cursor.getInt(type)
                    // getColumnIndex gives -1 when the result has no drama_source_type column. The
                    // holder then gets 2, the same value as its own default.
                    dramaHolder.mSourceType = if (sourceType != -1) {
                        cursor.getInt(sourceType)
                    } else {
                        2
                    }
                    historyItem.book = dramaHolder
                    list.add(historyItem)
                }
            }
            DBAdapter.getInstance().setTransactionSuccessful()
        } catch (e: Throwable) {
            LOG.e(e)
        } finally {
            // The cursor is closed before the transaction ends, and both steps run even after an
            // exception.
            Util.close(cursor)
            DBAdapter.getInstance().endTransaction()
        }
        return list
    }

    /**
     * Reads dramahistory with the same filter, order and row mapping as queryAll, and also logs
     * each row's name and order. It adds only non-null items despite the nullable element type.
     */
    fun queryHistory(): CopyOnWriteArrayList<BookshelfManager.HistoryItem?> {
        val list = CopyOnWriteArrayList<BookshelfManager.HistoryItem?>()
        DBAdapter.getInstance().beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = DBAdapter.getInstance().rawQuery(
                "select * from dramahistory where shelfItemType == 7 or shelfItemType == 5 order by shelfItemOrder",
                null
            )
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    val historyItem =
                        BookshelfManager.HistoryItem()
                    val shelfItem = ShelfItem()
                    mShelfItemType = cursor.getColumnIndex("shelfItemType")
                    mShelfItemOrder = cursor.getColumnIndex("shelfItemOrder")
                    shelfItem.itemType = cursor.getInt(mShelfItemType)
                    shelfItem.order = cursor.getInt(mShelfItemOrder)
                    historyItem.shelfItem = shelfItem
                    val dramaHolder = DramaHolder()
                    if (dramaId == -1) {

                    }
                    id = cursor.getColumnIndex("id")
                    dramaId = cursor.getColumnIndex("drama_id")
                    zyDramaId = cursor.getColumnIndex("play_id")
                    name = cursor.getColumnIndex("short_play_name")
                    currCount = cursor.getColumnIndex("current_count")
                    count = cursor.getColumnIndex("total_count")
                    url = cursor.getColumnIndex("url")
                    status = cursor.getColumnIndex("drama_status")
                    time = cursor.getColumnIndex("drama_update_time")
                    type = cursor.getColumnIndex("drama_type")
                    sourceType = cursor.getColumnIndex("drama_source_type")
                    dramaHolder.mID = cursor.getLong(id)
                    dramaHolder.mDramaId = cursor.getLong(dramaId)
                    dramaHolder.mZyDramaId = cursor.getInt(zyDramaId)
                    dramaHolder.mDramaName = cursor.getString(name)
                    var currentCount = cursor.getInt(currCount)
                    if (currentCount < 1) {
                        currentCount = 1
                    }
                    dramaHolder.mCurrentCount = currentCount
                    var totalCount = cursor.getInt(count)
                    if (totalCount < 1) {
                        totalCount = 1
                    }
                    dramaHolder.mTotalCount = totalCount
                    dramaHolder.mUrl = cursor.getString(url)
                    dramaHolder.mStatus = cursor.getString(status)
                    dramaHolder.mTime = cursor.getLong(time)
                    dramaHolder.mType = cursor.getInt(type)
                    dramaHolder.mSourceType = if (sourceType != -1) {
                        cursor.getInt(sourceType)
                    } else {
                        2
                    }
                    historyItem.book = dramaHolder
                    list.add(historyItem)
                    LOG.E(
                        "DramaDataHelper", "queryHistory dramaName = " +
                                cursor.getString(name) + "   shelfItemOrder = " +
                                cursor.getInt(mShelfItemOrder)
                    )
                }
            }
            DBAdapter.getInstance().setTransactionSuccessful()
        } catch (e: Throwable) {
            LOG.e(e)
        } finally {
            Util.close(cursor)
            DBAdapter.getInstance().endTransaction()
        }
        return list
    }


    /**
     * Records the viewing of a drama: its row in dramahistory is replaced by one for this episode
     * and position and moved to the front, a shelf entry in dramaitem gets the episode, and the
     * history listeners are told.
     */
    fun saveHistory(playId: Long, name: String, cover: String, episode: Int, totalCount: Int, progress: Long) {
        // One timestamp feeds both the history row and the shelf row, so both carry the same
        // drama_update_time.
        val now = System.currentTimeMillis()
        val values = android.content.ContentValues().apply {
            // The single playId fills both drama_id and play_id in the history row.
            put("drama_id", playId)
            put("play_id", playId)
            put("short_play_name", name)
            put("url", cover)
            put("current_count", episode)
            put("total_count", totalCount)
            put("drama_update_time", now)
            put("drama_source_type", 2)
            put("shelfItemType", 7)
            // History lists ascending order, so the latest viewing comes first.
            put("shelfItemOrder", -(now / 1000).toInt())
            put("watch_progress", progress)
        }
        val db = DBAdapter.getInstance()
        val args = arrayOf(playId.toString())
        // Deleting by drama_id before inserting leaves one history row for this drama after a
        // successful call, whatever episode was stored before.
        db.delete("dramahistory", "drama_id = ?", args)
        db.insert("dramahistory", null, values)
        // Only the episode and update time change on the shelf row; its name, cover and total stay
        // as stored.
        val shelfValues = android.content.ContentValues().apply {
            put("current_count", episode)
            put("drama_update_time", now)
        }
        // update returns the number of rows changed. When the drama is not on the shelf it returns
        // 0, and BookshelfManager is not told.
        if (db.update("dramaitem", shelfValues, "drama_id = ?", args) > 0) {
            BookshelfManager.getInstance().onDataChanged()
        }
        // The history broadcast is sent on every call, even when no shelf row matched.
        LocalBroadcastManager.getInstance(APP.getAppContext())
            .sendBroadcast(android.content.Intent("dj.action.read.history.change"))
    }

    /**
     * Episode and position read back for one drama by queryDramaHistoryData.
     */
    data class DramaHistoryData(
        val dramaId: Long,
        val currentEpisode: Int,
        val watchProgress: Long
    )

    /**
     * Expects a non-empty result to hold the episode at index 0 and the watch progress at index 1.
     * An empty result means no history and gives null.
     */
    fun queryDramaHistoryData(dramaId: Long): DramaHistoryData? {
        val result = DBAdapter.getInstance().queryDramaHistoryProgress(dramaId)
        return if (result.isNotEmpty()) {
            DramaHistoryData(
                dramaId = dramaId,
                currentEpisode = result[0].toInt(),
                watchProgress = result[1]
            )
        } else {
            null
        }
    }
}
