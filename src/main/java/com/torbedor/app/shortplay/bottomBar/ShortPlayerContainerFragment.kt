/*
 * Hosts the short-play section as a ViewPager with a tab strip above it. Pages 0, 1 and 2 are tied
 * to channel keys. The starting page comes first from the ToufangDramaHelper state and otherwise
 * from NaviManager's saved channel key. A page change listener keeps several things in step with
 * the selected page: the tab text colors, the top-layout background, the edit button, and the
 * MainTabConfig flags plus the APP messages. Page 1 gets the white-text treatment and every other
 * page the black one. Lifecycle calls, back presses and result callbacks go only to the adapter's
 * curFragment, so views and adapter must be bound in onViewCreated before any of these forwardings
 * can act.
 */
package com.torbedor.app.shortplay.bottomBar

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.dj.cihuai.R
import com.torbedor.app.shortplay.base.util.Util
import com.torbedor.app.shortplay.bottomBar.history.DramaHistoryFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ToufangDramaHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.manager.MainTabConfig
import com.torbedor.iReader.bookshelf.manager.NaviManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.BaseView
import com.torbedor.iReader.ui.view.booklibrary.TabStripView
import java.lang.reflect.InvocationTargetException

/**
 * 短剧最外层的容器
 */
class ShortPlayerContainerFragment :
    BaseShortPlayerContainerFragment<ShortPlayerContainerPresenter>(), BaseView<ShortPlayerContainerPresenter> {
    /**
     * Converted once when the fragment is constructed and used only as the tab strip's left and
     * right padding.
     */
    private val dp8: Int = Util.dipToPixel2(8)
    private var mViewPager: ShortPlayViewPager? = null
    private var mTabView: TabStripView? = null
    private var mPagerAdapter: ShortPlayAdapter? = null
    private var mTopLayout: LinearLayout? = null
    private var mEditMenu: ImageView? = null
    /**
     * Set only when handleDefaultPosition takes the ToufangDramaHelper branch; onResume reads it
     * to decide whether page 1 re-sends its flags.
     */
    private var isTF2Video = false

    override fun getCurrentFragment(): BaseFragment<*>? =
        if (mPagerAdapter != null) mPagerAdapter!!.curFragment else null

    /**
     * Checks in priority order: the ToufangDramaHelper entry, then the saved NaviManager key, then
     * 0. For example, with the first check failing, defaultBarIsDrama() true and key
     * "SHORTPLAY_HISTORY", the result is 2; with defaultBarIsDrama() false, lastTab is empty and
     * the result is 0.
     */
    private fun handleDefaultPosition(): Int {
        if (ToufangDramaHelper.isTFUnderTake() && ToufangDramaHelper.isTF2ShortPlay && ToufangDramaHelper.mTFChannel.isNotEmpty()) {
            LOG.E("roche", "ShortPlayerContainerFragment" + " TF - handleDefault position = " + mapChannelToIndex(ToufangDramaHelper.mTFChannel))
            isTF2Video = true
            return mapChannelToIndex(ToufangDramaHelper.mTFChannel)
        }

        val lastTab: String = if (NaviManager.INSTANCE.defaultBarIsDrama()) NaviManager.INSTANCE.getChannelKey() else ""
        if (lastTab.isNotEmpty()) {
            LOG.E("roche", "ShortPlayerContainerFragment" + " - cold handleDefault position = " + mapChannelToIndex(lastTab))
            return mapChannelToIndex(lastTab)
        }
        return 0
    }

    /**
     * Unknown keys map to 0, the same page as "SHORTPLAY_DUANJU", so an unrecognized channel opens
     * the first tab.
     */
    private fun mapChannelToIndex(channelKey: String): Int {
        return when (channelKey) {
            "SHORTPLAY_DUANJU" -> 0  // 追剧tab
            "SHORTPLAY_FEED" -> 1  // 发现tab
            "SHORTPLAY_HISTORY" -> 2     // 历史记录tab
            else -> { 0 }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_short_player_wrapper, container, false) as ViewGroup
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewPager = findViewById(R.id.short_play_vp) as ShortPlayViewPager
        mTopLayout = findViewById(R.id.short_play_layout) as LinearLayout
        mTabView = findViewById(R.id.short_play_tabstrip) as TabStripView
        mEditMenu = findViewById(R.id.short_play_menu_edit) as ImageView
        // Casts the host to ActivityBase. With a transparent status bar, top padding of the
        // status-bar height keeps the tab strip below it.
        if ((activity as ActivityBase).isTransparentStatusBarAble) {
            mTopLayout?.setPadding(0, com.torbedor.iReader.tools.Util.getStatusBarHeight(), 0, 0)
        }
        // The adapter is attached before handleDefaultPosition and setCurrentItem, so the pager
        // has pages to select.
        mPagerAdapter = ShortPlayAdapter(this, mViewPager)
        mViewPager!!.setAdapter(mPagerAdapter)

        val entryIndex = handleDefaultPosition()
        // The page change listener is only added further down, so the initial setCurrentItem does
        // not reach onPageSelected. This block and the color choice below set up the entry page by
        // hand instead. Only this path sets isBoxCountdownActive.
        if (entryIndex == 1) {
            MainTabConfig.isWelfareTabActive = true
            MainTabConfig.isTabSwitchPending = true
            MainTabConfig.isBoxCountdownActive = true
            APP.sendEmptyMessage(11001)
        }
        mViewPager!!.setCurrentItem(entryIndex, false)

        if (mTabView != null) {
            // With a zero-height indicator, the selected tab is marked only by its color and by
            // its size (20sp against 16sp).
            mTabView!!.setIndicatorHeight(0)
            if (entryIndex == 1) {
                mTabView!!.setTextTabSelectedColor(Color.WHITE)
                mTabView!!.setTextTabColor(Color.WHITE)
            } else {
                mTabView!!.setTextTabSelectedColor(Color.BLACK)
                mTabView!!.setTextTabColor(-0x27000000)
            }
            mTabView!!.setTabPaddingLR(dp8)
            mTabView!!.setTextTabStyle(Typeface.NORMAL)
            mTabView!!.setTextTabSize(com.torbedor.iReader.tools.Util.sp2px(mTabView!!.context, 16f))
            mTabView!!.setTextTabSelectedSize(com.torbedor.iReader.tools.Util.sp2px(mTabView!!.context, 20f))
            mTabView!!.setTabProvider { position -> mPagerAdapter?.getPageTitle(position).toString() }
            mTabView!!.setViewPager(mViewPager)
            // Sets the flags for the clicked index before scrolling. When the index differs from
            // the current page, onPageSelected then runs for it as well. Clicking the already
            // selected tab changes no page, so only this flag update happens.
            mTabView!!.setOnTabClickListener { v, new ->
                if (new == 1) {
                    MainTabConfig.isWelfareTabActive = true
                    MainTabConfig.isTabSwitchPending = true
                    APP.sendEmptyMessage(11001)
                } else {
                    MainTabConfig.isWelfareTabActive = false
                    MainTabConfig.isTabSwitchPending = false
                }
                mViewPager!!.setCurrentItem(new, true)
            }
        }

        // Does nothing unless the current page is a DramaHistoryFragment.
        mEditMenu?.setOnClickListener {
            if (mPagerAdapter?.curFragment is DramaHistoryFragment) {
                (mPagerAdapter?.curFragment as DramaHistoryFragment).handleHistoryEdit()
            }
        }

        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Page 2 shows the edit button and any other page hides it. Page 1 gets white text,
            // the gradient background, both flags set and message 11001. Pages 0 and 2 get black
            // text, a transparent background, both flags cleared and message 11002.
            override fun onPageSelected(position: Int) {
                if (position == 2) {
                    mEditMenu?.setImageResource(R.drawable.ic_edit)
                    mEditMenu?.visibility = View.VISIBLE
                } else {
                    mEditMenu?.visibility = View.GONE
                }
                if (position == 1) {
                    mTabView?.setTextTabSelectedColor(Color.WHITE)
                    mTabView?.setTextTabColor(Color.WHITE)
                    mTopLayout?.setBackgroundResource(R.drawable.bg_shape_gradient_bookshelf_feed_top)
                    LOG.D("roche", "ShortPlayerContainerFragment - onPageSelected = VIDEO_INDEX isInShortPlayVideoChannel = true")
                    MainTabConfig.isWelfareTabActive = true
                    MainTabConfig.isTabSwitchPending = true
                    APP.sendEmptyMessage(11001)
                } else {
                    mTabView?.setTextTabSelectedColor(Color.BLACK)
                    mTabView?.setTextTabColor(-0x27000000)
                    mTopLayout?.setBackgroundResource(R.drawable.transparent)
                    MainTabConfig.isWelfareTabActive = false
                    LOG.E("roche", "ShortPlayerContainerFragment - onPageSelected = VIDEO_INDEX isInShortPlayVideoChannel = false")
                    MainTabConfig.isTabSwitchPending = false
                    APP.sendEmptyMessage(11002)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Skipped before the views are bound. super.onFragmentResult runs in every case.
        if (mViewPager != null && mPagerAdapter != null) {
            val curFragment = mPagerAdapter!!.curFragment
            // onFragmentResult is not accessible on the child, so it is called through reflection
            val method = com.torbedor.iReader.tools.Util.getMethod(BaseFragment::class.java, "onFragmentResult", Int::class.java, Int::class.java, Intent::class.java)
            try {
                method.invoke(curFragment, requestCode, resultCode, data)
            } catch (e: IllegalAccessException) {
                LOG.E("log", e.message)
            } catch (e: InvocationTargetException) {
                LOG.E("log", e.message)
            }
        }
        super.onFragmentResult(requestCode, resultCode, data)
    }

    override fun replaceFragment(oldFragment: BaseFragment<*>?, newFragment: BaseFragment<*>?) {
        super.replaceFragment(oldFragment, newFragment)
        // super runs first. Both arguments are forced non-null here, so a null old or new fragment
        // throws once an adapter exists.
        if (mPagerAdapter != null) mPagerAdapter!!.replaceFragment(oldFragment!!, newFragment!!)
    }

    /**
     * Returns false while the edit view is not yet bound.
     */
    fun isEditMenuEnabled(): Boolean = mEditMenu?.isEnabled ?: false

    fun setEditMenuEnabled(enabled: Boolean) {
        mEditMenu?.apply {
            isEnabled = enabled
            // A disabled button is shown at half opacity rather than hidden.
            alpha = if (enabled) 1.0f else 0.5f
            LOG.D("ShortPlayerContainerFragment", "setEditMenuEnabled: $enabled")
        }
    }

    fun jumpToTheaterTab() = jumpToTab(0)

    /**
     * 短剧外层跳转到指定tab
     */
    fun jumpToTab(tabIndex: Int) {
        // The count is 0 when there is no adapter, so every index is rejected before the view
        // exists. An index equal to or above the count is ignored.
        if (mViewPager == null || tabIndex < 0 || tabIndex >= (mPagerAdapter?.count ?: 0)) return
        mViewPager!!.setCurrentItem(tabIndex, true)
        LOG.D(TAG, "jumpToTab: $tabIndex")
    }

    override fun onBackPress(): Boolean {
        if (mPagerAdapter != null && mPagerAdapter!!.curFragment != null) {
            // Returns the child's answer, including false, without falling back to super; super is
            // used only when no current child exists.
            return mPagerAdapter!!.curFragment?.onBackPress() ?: false
        }
        return super.onBackPress()
    }

    @SuppressLint("MissingSuperCall")
    override fun onResume() {
        // The base onResume is not called, and only the current child is resumed. Before the pager
        // exists, curIndex is 0, so the non-video branch runs.
        val curIndex: Int = mViewPager?.currentItem ?: 0
        LOG.D("roche", "onResume - 当前页面位置: $curIndex, 视频页面位置: 1")
        // Page 1 re-sends its state only for the ToufangDramaHelper entry, and it uses message
        // 11005 rather than 11001. Any other page clears the pending flag and sends 11002.
        if (curIndex == 1 && isTF2Video) {
            MainTabConfig.isWelfareTabActive = true
            MainTabConfig.isTabSwitchPending = true
            APP.sendEmptyMessage(11005)
            LOG.D("roche", "onResume - 设置深色主题")
        }
        if (curIndex != 1) {
            MainTabConfig.isTabSwitchPending = false
            APP.sendEmptyMessage(11002)
        }
        if (mPagerAdapter != null && mPagerAdapter!!.curFragment != null) {
            mPagerAdapter!!.curFragment?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        // onPause, onStart and onStop are forwarded only to the visible child; other pages held by
        // the adapter are not notified.
        if (mPagerAdapter != null && mPagerAdapter!!.curFragment != null) {
            mPagerAdapter!!.curFragment?.onPause()
        }
    }

    override fun onStart() {
        super.onStart()
        arguments

        if (mPagerAdapter != null && mPagerAdapter!!.curFragment != null) {
            mPagerAdapter!!.curFragment?.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mPagerAdapter != null && mPagerAdapter!!.curFragment != null) {
            mPagerAdapter!!.curFragment?.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Resolved through getCurrentFragment, so it is null until the adapter exists.
        val fragment = this.currentFragment
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mTabView != null) {
            // Saves the tab strip's horizontal scroll, which onViewStateRestored puts back.
            outState.putInt("TabStripScrollX", mTabView!!.mScrollX)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Uses the strip's present offset as the default when the key is absent.
        mTabView?.mScrollX = savedInstanceState!!.getInt("TabStripScrollX", mTabView!!.mScrollX)
    }

    companion object{
        const val TAG = "ShortPlayerContainerFragment"
    }
    init {
        // The presenter is attached at construction, so it exists before any lifecycle callback.
        setPresenter(ShortPlayerContainerPresenter(this))
    }
}
