/*
 * Shows the short-drama watch history as a grid by overriding hooks of BaseFAVFragment and reading
 * its rows from the DramaHistoryManager singleton. On resume it asks the manager to requery if a
 * history-change broadcast has flagged it. It then enables the parent container's edit menu only
 * when the row count is above zero. notifyDataSetChanged repeats that count check to switch
 * between the empty view and the grid. Tracking hooks send page-enter, empty-state exposure and
 * empty-state click events, and the empty-state click also moves the parent container to its
 * theater tab.
 */
package com.torbedor.app.shortplay.bottomBar.history

import android.os.Bundle
import com.dj.cihuai.R
import com.torbedor.app.shortplay.base.util.ShortPlayEventUtil
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.bookshelf.coldread.ShortPlayTracker
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil
import com.torbedor.iReader.bookshelf.manager.DeleteThread
import com.torbedor.iReader.bookshelf.ui.BaseFAVFragment
import com.torbedor.iReader.bookshelf.ui.BookImageView
import com.torbedor.iReader.bookshelf.ui.ShelfMode
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf
import com.torbedor.iReader.bookshelf.ui.ShelfGridAdapter
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

/**
 * 看剧历史内嵌 Fragment。
 *
 * <p>复用 BaseFAVFragment 的网格收藏夹能力，只重写短剧相关的差异方法。</p>
 */
class DramaHistoryFragment : BaseFAVFragment() {

    init {
        // Set in the initializer so the flag already holds before any base-class lifecycle
        // callback runs.
        mIsInitOperateFloatAd = true
    }

    // ==================== 第一阶段：追踪相关重写 ====================

    override fun getPageSource(): Int = 1

    override fun getPage(): String = "短剧看过页"

    override fun getPageType(): String = "historyinduanju"

    override fun isDramaPage(): Boolean = true

    /**
     * Builds the event body from the short-drama / watched base values; runCatching logs any
     * failure instead of letting tracking throw into the caller.
     */
    override fun enterPage() {
        runCatching {
            val obj = ShortPlayEventUtil.putBaseValue(JSONObject(), "短剧", "看过")
            SensorsDataHelper.trackEvent2("enter_historyinduanju_page", obj)
        }.onFailure { LOG.e(it) }
    }

    // ==================== 第二阶段：数据相关重写 ====================

    override fun createManager(): DramaHistoryManager = DramaHistoryManager

    /**
     * Reports the manager's dirty flag, which is true from start-up and after each history-change
     * broadcast until the manager next requeries.
     */
    override fun dataChange(): Boolean = DramaHistoryManager.isDramaDataChanged()

    // ==================== 第三阶段：生命周期相关重写 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化抖音 SDK
        ShortPlayUtil.initDouyinSdk()
    }

    override fun customTrackEmptyExpose(): Boolean {
        ShortPlayTracker.exposeFindDrama("短剧", "看过", "get_historyinduanju_content")
        return true
    }

    override fun customTrackEmptyClick(): Boolean {
        // Null when this fragment is not inside ShortPlayerContainerFragment; the tab switch is
        // then skipped, but the click event is still tracked.
        val fragment = getParentContainerFragment()
        fragment?.jumpToTheaterTab()
        
        val obj = ShortPlayEventUtil.putBaseValue(JSONObject(), "短剧", "看过")
        // Marks which control was clicked, on top of the shared base values.
        obj.put("position", "找剧")
        SensorsDataHelper.trackWithPage("click_historyinduanju_content", obj, getPageType(), getPage())
        return true
    }

    override fun onResume() {
        super.onResume()
        // 触发曝光检测
        triggerInitialExposureCheck()

        // 更新编辑按钮状态
        DramaHistoryManager.notifyDataSetChanged()
        // Read after the manager refresh, so a flagged list is requeried before counting; with no
        // list loaded the count is 0 and editing stays disabled.
        val hasData = DramaHistoryManager.getCount(false) > 0
        val fragment = getParentContainerFragment()
        fragment?.setEditMenuEnabled(hasData)
    }

    override fun onPause() {
        // When mIsOnResume is false, super.onPause() is not called and the base pause handling is
        // skipped entirely.
        if (!mIsOnResume) {
            return
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager is a singleton, so this unregisters the receiver for every caller; the next
        // manager notifyDataSetChanged, such as in a later onResume, registers it again.
        DramaHistoryManager.destroy()
    }

    // ==================== 第四阶段：UI 差异重写 ====================

    override fun getDeleteDialogTitle(): String {
        return APP.getString(R.string.remove_drama)
    }

    override fun getDeleteDialogMsg(): String? {
        return null
    }

    override fun getSelectTitleString(): String {
        return getResources().getString(R.string.shelf_selected_none_drama)
    }

    /**
     * size is the number of selected items, formatted into the selected-count string.
     */
    override fun getSelectString(size: Int): String {
        return getResources().getString(R.string.shelf_fold_selected_drama_num, size)
    }

    override fun getDeleteThread(deleteLocalBook: Boolean): DeleteThread {
        return DeleteThread(getHandler(), deleteLocalBook, false, true)
    }

    override fun getShelfHeadParentTopMargin(): Int {
        // Example: if the base margin is 60 px and 12 dp converts to 36 px, the head parent sits
        // 24 px from the top.
        return super.getShelfHeadParentTopMargin() - Util.dipToPixel2(12) // 收藏夹title的间隔12dp
    }

    override fun getViewGridShelfTopMargin(): Int {
        return 0
    }

    override fun getAdapterGridList(): ShelfGridAdapter {
        // Uses the same page source value, 1, that getPageSource reports for this page.
        return ShelfGridAdapter(getActivity(), this, getPageSource())
    }

    override fun getViewGridShelf(): ViewGridBookShelf {
        return ViewGridBookShelf(getActivity(), true, false)
    }

    override fun isBookShelf(): Boolean = false

    override fun isListShelf(): Boolean = false

    override fun isShowGridAd(): Boolean = false

    override fun isShowVideoBook(): Boolean = false

    // ==================== 第五阶段：数据展示 ====================

    override fun notifyDataSetChanged() {
        // The base refresh runs first, then the manager's current count picks the empty view or
        // the grid and sets the parent's edit menu to match; with no parent, only the empty state
        // changes.
        super.notifyDataSetChanged()
        // 根据数据状态切换空态
        if (DramaHistoryManager.getCount(false) > 0) {
            hideEmpty()
            // 数据非空时启用编辑按钮
            getParentContainerFragment()?.setEditMenuEnabled(true)
        } else {
            showEmpty()
            // 数据为空时禁用编辑按钮
            getParentContainerFragment()?.setEditMenuEnabled(false)
        }
    }

    /**
     * 获取父容器 Fragment（ShortPlayerContainerFragment）
     * 用于调用父容器的方法
     */
    private fun getParentContainerFragment(): ShortPlayerContainerFragment? {
        // Any exception while reading parentFragment is logged and turned into null, so callers
        // need only a null check.
        return try {
            val parent = parentFragment
            if (parent is ShortPlayerContainerFragment) parent else null
        } catch (e: Exception) {
            LOG.E("DramaHistoryFragment", "获取父容器Fragment失败", e)
            null
        }
    }

    // ==================== 编辑模式控制 ====================

    /**
     * 切换到编辑模式
     * 触发列表进入编辑状态
     */
    fun handleHistoryEdit() {
        // 使用标准的 changeStatus 流程
        changeStatus(ShelfMode.Edit_Normal, BookImageView(context), null)
    }

    /**
     * 延迟触发一次当前可见条目的曝光埋点检查
     */
    private fun triggerInitialExposureCheck() {
        try {
            // Returns without posting when the grid has not been created yet.
            val gridView = mViewGridShelf ?: run {
                LOG.E("DramaHistoryFragment", "triggerInitialExposureCheck - 获取GridView失败")
                return
            }
            
            // The as? cast sends an adapter of another type, or a missing one, down the same
            // log-and-return path.
            val adapter = gridView.adapter as? ShelfGridAdapter ?: run {
                LOG.E("DramaHistoryFragment", "triggerInitialExposureCheck - 获取Adapter失败")
                return
            }
            
            // Posted with an 800 ms delay on the grid's own queue; the surrounding try covers only
            // the lookups and the posting, not the later exposeVisibleViews call.
            gridView.postDelayed({
                adapter.exposeVisibleViews()
                LOG.D("DramaHistoryFragment", "triggerInitialExposureCheck - 初始曝光检查完成")
            }, 800)
        } catch (e: Exception) {
            LOG.E("DramaHistoryFragment", "triggerInitialExposureCheck失败", e)
        }
    }

}
