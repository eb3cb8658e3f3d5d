/*
 * Hosts the bookshelf's swipeable pages in a ViewPager, with a text tab strip and search and more
 * buttons, and passes almost everything on to whichever page is current. onViewCreated builds the
 * views, deletes built-in books queued for removal, and creates the pager adapter. Until then
 * pagerAdapter is null, which is why the forwarding methods check it. Lifecycle calls, back
 * presses, activity and fragment results, handler lookups and folder or manager closing all go to
 * pagerAdapter.getCurFragment(). Selecting a page swaps the more icon and schedules
 * historyRefreshTask on mHelper's handler, and onDestroy cancels that task.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui2.adapter.ShelfPagerAdapter2;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class BKShelfContainerFragment2 extends BaseBKShelfContainerFragment<BookShelfPresenter2> implements View.OnClickListener {
    private ZYViewPager viewPager;
    private LinearLayout toolbarLayout;
    private TabStripView tabStrip;
    private ShelfPagerAdapter2 pagerAdapter;
    // 切换页面后刷新阅读历史列表
    private Runnable historyRefreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (pagerAdapter.getCurFragment() instanceof ReadHistoryFragment) {
                    ((ReadHistoryFragment) pagerAdapter.getCurFragment()).notifyAdapter();
                }
            } catch (Exception e) {
            }
        }
    };

    public BKShelfContainerFragment2() {
        super();
        // The presenter is attached at construction, before any view exists, so it is already set
        // when the base class lifecycle runs.
        setPresenter(new BookShelfPresenter2(this));
    }

    private ImageView searchButton;
    private ImageView moreButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the inherited rootView; the findViewById calls in
        // onViewCreated look up children after this point.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bookshelf_wrapper, container, false);
        return rootView;
    }

    @Override
    public void closeCurFragmentFolderOrManagerStatus() {
        BaseFragment curFragment = getCurrentFragment();
        if (curFragment instanceof BookShelfFragment) {
            ((BookShelfFragment) curFragment).closeFolderOrManager(null, null);
        } else if (curFragment instanceof ReadHistoryFragment) {
            final ReadHistoryFragment historyFragment = (ReadHistoryFragment) curFragment;
            if (historyFragment.isManagerShown()) {
                historyFragment.hideManagerBars();
            }
        }
    }

    @Override
    public void forceInvalidateShelfAd() {
        BaseFragment curFragment = getCurrentFragment();
        if (curFragment instanceof BookShelfFragment) {
            ((BookShelfFragment) curFragment).onTabClickToShelf();
        }
    }

    @Override
    public BaseFragment getCurrentFragment() {
        // Returns null until onViewCreated has created the adapter, so every caller must handle
        // null.
        return pagerAdapter != null ? pagerAdapter.getCurFragment() : null;
    }

    @Override
    public Handler getHandler() {
        // Hands out the current page's handler so messages reach the visible page; it falls back
        // to the container's own handler before the adapter exists or when no page is current.
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            return pagerAdapter.getCurFragment().getHandler();
        }
        return super.getHandler();
    }

    @Override
    public boolean handleMessage(Message msg) {
        int type = msg.what;
        // arg1 equal to 1 allows swiping between pages and any other value locks it. The message
        // counts as handled even when the pager is not built yet.
        if (type == 920046) {
            if (viewPager != null) {
                viewPager.setCanScroll(msg.arg1 == 1);
            }
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void notifyShelfFragmentMainTabOtherClick() {
        BaseFragment curFragment = getCurrentFragment();
        if (curFragment instanceof BookShelfFragment) {
            ((BookShelfFragment) curFragment).onMainTabOtherClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPress() {
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            return pagerAdapter.getCurFragment().onBackPress();
        }
        return super.onBackPress();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click inside the quick-click window is dropped but still reported to the click
        // tracker, so tracking fires once per click either way.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Both buttons only post app-level messages with no payload; whatever opens search or the
        // menu happens in the code that receives them.
        switch (v.getId()) {
            case R.id.Id_shelf_menu_search: {
                APP.removeMessage(920044);
                APP.sendEmptyMessage(920044);
                break;
            }
            case R.id.Id_shelf_menu_more: {
                APP.removeMessage(920043);
                APP.sendEmptyMessage(920043);
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a history refresh that is still pending, so it cannot run against a destroyed
        // fragment.
        mHelper.getHandler().removeCallbacks(historyRefreshTask);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (viewPager != null && pagerAdapter != null) {
            BaseFragment curFragment = pagerAdapter.getCurFragment();
            if (curFragment != null) {
                // onFragmentResult is protected in BaseFragment, and Java does not let this
                // subclass call it through another fragment's reference, so it is reached by
                // reflection. Failures are only logged, and the container's own super call still
                // runs afterwards.
                Method m = Util.getMethod(BaseFragment.class, "onFragmentResult", int.class, int.class, Intent.class);
                try {
                    m.invoke(curFragment, requestCode, resultCode, data);
                } catch (IllegalAccessException e) {
                    LOG.E("log", e.getMessage());
                } catch (InvocationTargetException e) {
                    LOG.E("log", e.getMessage());
                }
            }
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            pagerAdapter.getCurFragment().onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            // Only the page currently showing gets the pause, as with resume, start, stop and
            // multi-window changes; other pages in the adapter do not.
            pagerAdapter.getCurFragment().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            pagerAdapter.getCurFragment().onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabStrip != null) {
            // Saves the tab strip's horizontal scroll so onViewStateRestored can put the tabs back
            // where the user left them.
            outState.putInt("TabStripScrollX", tabStrip.getMScrollX());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // A one-shot request to open the shelf page. The argument is cleared before switching, so
        // later onStart calls do not jump back to page 0 again.
        if (args != null && "书架".equals(args.getString("go_bookstore_channel", ""))) {
            args.putString("go_bookstore_channel", "");
            viewPager.setCurrentItem(0);
        }
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            pagerAdapter.getCurFragment().onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null) {
            pagerAdapter.getCurFragment().onStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Left and right padding of each tab title. Util.dipToPixel2 converts dp to pixels, so 8
        // dp is 24 px at density 3.
        int pagerTextSidePadding = Util.dipToPixel2(8);
        viewPager = (ZYViewPager) findViewById(R.id.Id_shelf_container_viewPage);
        toolbarLayout = (LinearLayout) findViewById(R.id.Id_shelf_toolbar_layout);
        tabStrip = (TabStripView) findViewById(R.id.Id_shelf_tabstrip);
        searchButton = (ImageView) findViewById(R.id.Id_shelf_menu_search);
        moreButton = (ImageView) findViewById(R.id.Id_shelf_menu_more);
        ImageView im = (ImageView) findViewById(R.id.iv_bookshelf_top_bg);
        if (!getIsImmersive()) {
            //非沉浸式时，重新设置高度
            ViewGroup.LayoutParams params = im.getLayoutParams();
            // Without immersive mode the background no longer sits under the status bar, so the
            // status bar height is taken off. For example, 120 dp at density 3 is 360 px; with a
            // 72 px status bar the height becomes 288 px.
            params.height = Util.dipToPixel2(120) - Util.getStatusBarHeight(getActivity());
        }
        searchButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        //删除需要移除的本地内置书
        List<Integer> list = ShelfManager.getInstance().getBuiltInBookIdsToDelete();
        if (!Util.isEmpty(list)) {
            for (int bookId : list) {
                if (bookId > 0) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("shelf_container_new", "主动删除本地内置书：" + bookId);
                    }
                    DBAdapter.getInstance().deleteBookByBookId(bookId);
                }
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_container_new", "本次冷启动没有添加本地内置书");
            }
        }
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();
            // With a transparent status bar the layout draws underneath it, so the toolbar is
            // pushed down by the bar's height.
            layoutParams.topMargin = Util.getStatusBarHeight();
            toolbarLayout.setLayoutParams(layoutParams);
        }
        pagerAdapter = new ShelfPagerAdapter2(this, viewPager);
        // The adapter must exist before the tab strip is bound to the pager, because the tab
        // provider below reads page titles from it.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
        // A zero indicator height hides the underline, so the selected tab is shown only by its
        // darker opaque colour and 22 sp text versus 20 sp at half alpha.
        tabStrip.setIndicatorHeight(0);
        tabStrip.setTextTabSelectedColor(0xFF222222);
        tabStrip.setTextTabColor(0x80333333);
        tabStrip.setTabPaddingLR(pagerTextSidePadding);
        tabStrip.setTextTabStyle(Typeface.NORMAL);
        tabStrip.setTextTabSize(Util.sp2px(getContext(), 20));
        tabStrip.setTextTabSelectedSize(Util.sp2px(getContext(), 22));
        tabStrip.setTabProvider(new TabStripView.TabProvider() {
                    @Override
                    public String getTitle(int position) {
                        return pagerAdapter.getPageTitle(position).toString();
                    }
                }
        );
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView view, int position) {
                // Tapping a tab scrolls to its page with animation; swiping is synced by
                // setViewPager.
                viewPager.setCurrentItem(position, true);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the shelf menu icon and every other page shows the history manager
                // icon, so the more button's picture follows the page.
                if (position != 0) {
                    moreButton.setImageResource(R.drawable.ic_read_history_manager);
                } else {
                    moreButton.setImageResource(R.drawable.icon_shelf_menu);
                }
                // Refreshing after a 200 ms delay gives the page switch time to settle before the
                // history list is notified.
                mHelper.getHandler().postDelayed(historyRefreshTask, 200);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (tabStrip != null && savedInstanceState != null) {
            // If the key is missing, the current scroll is used as the default, so nothing moves.
            tabStrip.setMScrollX(savedInstanceState.getInt("TabStripScrollX", tabStrip.getMScrollX()));
        }
    }

    @Override
    public void replaceFragment(BaseFragment fragment, BaseFragment replaceTo) {
        // The base container replaces the fragment first, then the adapter swaps its own entry so
        // the pager shows the new fragment.
        super.replaceFragment(fragment, replaceTo);
        if (pagerAdapter != null) {
            pagerAdapter.replaceFragment(fragment, replaceTo);
        }
    }
}
