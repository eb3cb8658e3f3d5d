/*
 * Hosts the bookshelf pages in a ZYViewPager driven by a TabStripView, and swaps the toolbar
 * buttons whenever the selected page changes. Lifecycle callbacks, back presses, handler lookups
 * and fragment results are passed on to the adapter's current child fragment, so only the visible
 * page receives them. Toolbar clicks do not act directly; each one posts an app-level message id.
 * After each page selection, a delayed runnable refreshes the read history list if that page is
 * current. The adapter exists only after onViewCreated, so every forwarding method checks it for
 * null first.
 */
package com.torbedor.iReader.bookshelf.ui;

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
import com.dj.cihuai.presenter.BookshelfContainerPresenter;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.widge.widget.WidgetUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//书架与阅读历史等页面的容器
public class BKShelfContainerFragment extends BaseBKShelfContainerFragment<BookshelfContainerPresenter> implements View.OnClickListener {

    private ZYViewPager viewPager;
    private TabStripView tabStrip;


    private LinearLayout toolbarLayout;
    private ImageView searchButton;
    private ImageView moreButton;
    private ImageView editButton;

    /**
     * Stays null until onViewCreated, so any callback that arrives earlier skips forwarding and
     * falls back to the superclass.
     */
    private ShelfPagerAdapter pagerAdapter;

    public BKShelfContainerFragment() {
        super();
        setPresenter(new BookshelfContainerPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the base class's public rootView field, which is also used later to post the
        // delayed widget prompt.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bookshelf_wrapper, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 8dp converted to pixels, later used as each tab's left and right padding.
        int offsetPx = Util.dipToPixel2(8);

        viewPager = (ZYViewPager) findViewById(R.id.Id_shelf_container_viewPage);
        toolbarLayout = (LinearLayout) findViewById(R.id.Id_shelf_toolbar_layout);
        tabStrip = (TabStripView) findViewById(R.id.Id_shelf_tabstrip);

        searchButton = (ImageView) findViewById(R.id.Id_shelf_menu_search);
        moreButton = (ImageView) findViewById(R.id.Id_shelf_menu_more);
        editButton = (ImageView) findViewById(R.id.Id_shelf_menu_edit);
        editButton.setOnClickListener(this);

        ImageView topBg = (ImageView) findViewById(R.id.iv_bookshelf_top_bg);
        // Without immersive mode the background is shortened by the status bar height, e.g. if
        // 120dp converts to 360px and the status bar is 72px, the image is 288px tall.
        if (!getIsImmersive())
            topBg.getLayoutParams().height = Util.dipToPixel2(120) - Util.getStatusBarHeight(getActivity());


        searchButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // The cast requires the host activity to be an ActivityBase; with a transparent status bar
        // the toolbar's top margin is set to the status bar height so it starts below it.
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();
            params.topMargin = Util.getStatusBarHeight();
            toolbarLayout.setLayoutParams(params);
        }

        pagerAdapter = new ShelfPagerAdapter(this, viewPager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0, false);

        // With a zero-height indicator, the selected tab is marked only by black, bold, 20sp text
        // against 16sp unselected text.
        tabStrip.setIndicatorHeight(0);
        tabStrip.setTabPaddingTop(Util.dipToPixel2(12));
        tabStrip.setTextTabColor(0xD9000000);
        tabStrip.setTextTabSize(Util.sp2px(getContext(), 16));
        tabStrip.setTextTabSelectedColor(0xff000000);
        tabStrip.setTextTabSelectedStyle(Typeface.BOLD);
        tabStrip.setTextTabSelectedSize(Util.sp2px(getContext(), 20));
        tabStrip.setTabPaddingLR(offsetPx);

        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int position) {
                // getPageTitle must not return null here, or toString throws.
                return pagerAdapter.getPageTitle(position).toString();
            }
        });

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView tabStripView, int position) {
                // Adjacent tabs (distance 0 or 1) switch with animation; a jump such as 0 to 2
                // switches instantly.
                if (Math.abs(viewPager.getCurrentItem() - position) < 2) {
                    viewPager.setCurrentItem(position, true);
                } else {
                    viewPager.setCurrentItem(position, false);
                }
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Pages 0 and 1 both show search and more, differing only in the more icon; page 2
                // shows only edit; any other index leaves the buttons as they are.
                if (i == 0) {
                    Util.hideView(editButton);
                    Util.showViews(searchButton, moreButton);
                    moreButton.setImageResource(R.drawable.icon_shelf_menu);
                } else if (i == 1) {
                    moreButton.setImageResource(R.drawable.ic_read_history_manager);
                    Util.hideView(editButton);
                    Util.showViews(searchButton, moreButton);
                } else if (i == 2) {
                    Util.hideView(searchButton, moreButton);
                    Util.showViews(editButton);
                }

                // Every selection posts another copy of the refresh to mHelper's handler 200ms
                // later; onDestroy removes all pending copies.
                mHelper.getHandler().postDelayed(notifyHistoryRunnable, 200);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Two seconds after view creation, the widget prompt is shown only when no global dialog
        // is showing and WidgetUtil allows it.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!GlobalFieldRely.isShowingGlobalDialog && WidgetUtil.canShowWidgetAdd(1)) {
                    WidgetUtil.showAddWidgetInfo(1);
                }
            }
        }, 2000);

    }


    /**
     * Any exception thrown during the refresh is caught and ignored, so a failed refresh does
     * nothing.
     */
    private Runnable notifyHistoryRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                if (pagerAdapter.getCurFragment() instanceof ReadHistoryFragment) {
                    ReadHistoryFragment fragment = (ReadHistoryFragment) pagerAdapter.getCurFragment();
                    fragment.notifyAdapter();
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void replaceFragment(BaseFragment curFragment, BaseFragment newFragment) {
        // The superclass runs first; the adapter swap is skipped if the view has not been created
        // yet.
        super.replaceFragment(curFragment, newFragment);

        if (pagerAdapter != null)
            pagerAdapter.replaceFragment(curFragment, newFragment);
    }


    @Override
    public BaseFragment getCurrentFragment() {
        if (pagerAdapter != null)
            return pagerAdapter.getCurFragment();

        return null;
    }

    @Override
    public void forceInvalidateShelfAd() {
        // Only the bookshelf page reacts; any other current page is left alone.
        BaseFragment currentFragment = getCurrentFragment();

        if (currentFragment instanceof BookShelfFragment) {
            ((BookShelfFragment) currentFragment).onTabClickToShelf();
        }
    }


    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (viewPager != null && pagerAdapter != null) {
            BaseFragment curFragment = pagerAdapter.getCurFragment();
            if (curFragment != null) {
                // Looks up onFragmentResult(int, int, Intent) on BaseFragment and invokes it on
                // the current child so its override receives the result; access and invocation
                // errors are only logged, and the container's own handling still runs afterwards.
                Method method = Util.getMethod(BaseFragment.class, "onFragmentResult", new Class[]{int.class, int.class, Intent.class});
                try {
                    method.invoke(curFragment, requestCode, resultCode, data);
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
    public void closeCurFragmentFolderOrManagerStatus() {
        BaseFragment curFragment = getCurrentFragment();
        // The bookshelf page closes its folder and its edit bars; the history page hides its
        // manager bars only if they are shown.
        if (curFragment instanceof BookShelfFragment) {
            BookShelfFragment bookShelfFragment = (BookShelfFragment) curFragment;
            bookShelfFragment.dismissFolderAnimation(null, null);
            bookShelfFragment.dismissEditTopBottomBarIfShow();
        } else if (curFragment instanceof ReadHistoryFragment) {
            ReadHistoryFragment readHistoryFragment = (ReadHistoryFragment) curFragment;
            if (readHistoryFragment.isManagerShown()) {
                readHistoryFragment.hideManagerBars();
            }
        }
    }

    @Override
    public Handler getHandler() {

        // Falls back to the container's own handler only when there is no adapter or no current
        // child.
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null)
            return pagerAdapter.getCurFragment().getHandler();

        return super.getHandler();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Swiping is enabled only when arg1 is 1; the message counts as handled even when the
            // pager is null.
            case 920046:
                if (viewPager != null)
                    viewPager.setCanScroll(msg.arg1 == 1);
                return true;
        }
        return super.handleMessage(msg);
    }


    @Override
    public boolean onBackPress() {
        //交给当前子Fragment处理返回
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null)
            return pagerAdapter.getCurFragment().onBackPress();

        return super.onBackPress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any refresh still pending so it cannot run after destruction.
        mHelper.getHandler().removeCallbacks(notifyHistoryRunnable);
    }

    @Override
    public void notifyShelfFragmentMainTabOtherClick() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof BookShelfFragment) {
            ((BookShelfFragment) currentFragment).onMainTabOtherClick();

        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Inside the quick-click window the click is still tracked, but no message is sent.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.Id_shelf_menu_search:
                // Each button removes its message id before sending it again, the same pattern
                // used for all three buttons.
                APP.removeMessage(920044);
                APP.sendEmptyMessage(920044);
                break;
            case R.id.Id_shelf_menu_more:
                APP.removeMessage(920043);
                APP.sendEmptyMessage(920043);
                break;
            case R.id.Id_shelf_menu_edit:
                APP.removeMessage(920055);
                APP.sendEmptyMessage(920055);
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the current child is paused; other pages in the adapter receive nothing from here.
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null)
            pagerAdapter.getCurFragment().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null)
            pagerAdapter.getCurFragment().onResume();
    }


    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        // A matching channel argument jumps to page 0 once; the value is cleared so later starts
        // do not reset the page.
        if (args != null && "书架".equals(args.getString("go_bookstore_channel", ""))) {
            args.putString("go_bookstore_channel", "");
            viewPager.setCurrentItem(0);
        }

        // Forwarded after the page switch above, so the child that is current at that point is the
        // one started.
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null)
            pagerAdapter.getCurFragment().onStart();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null)
            pagerAdapter.getCurFragment().onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (pagerAdapter != null && pagerAdapter.getCurFragment() != null)
            pagerAdapter.getCurFragment().onStop();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab strip's horizontal scroll so onViewStateRestored can put it back.
        if (tabStrip != null)
            outState.putInt("TabStripScrollX", tabStrip.getMScrollX());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A missing key keeps the strip's current scroll value.
        if (tabStrip != null && savedInstanceState != null)
            tabStrip.setMScrollX(savedInstanceState.getInt("TabStripScrollX", tabStrip.getMScrollX()));

    }
}
