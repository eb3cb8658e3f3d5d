package com.torbedor.app.shortplay.bottomBar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentHostCallback;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.app.shortplay.bottomBar.history.DramaHistoryFragment;
import com.torbedor.app.shortplay.player.ui.fragment.RecommendFeedFragment;
import com.torbedor.iReader.bookshelf.manager.NaviManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerView;
import com.torbedor.iReader.ui.view.InterceptScrollViewPager;

/**
 * The three short play pages: 0 追剧 (SHORTPLAY_DUANJU), 1 发现 (SHORTPLAY_FEED), 2 看过
 * (SHORTPLAY_HISTORY). Pages are fragment views, not fragment transactions; each fragment is
 * created once and kept, with its lifecycle driven by hand as in the shelf container.
 */
public class ShortPlayAdapter extends PagerAdapter {

    private static final String[] CHANNELS = {"SHORTPLAY_DUANJU", "SHORTPLAY_FEED", "SHORTPLAY_HISTORY"};
    private static final String[] DEFAULT_TITLES = {"追剧", "发现", "看过"};

    private BaseFragment hostFragment;
    private BaseFragment[] fragments = new BaseFragment[CHANNELS.length];
    private BaseFragment curFragment;

    public ShortPlayAdapter(BaseFragment hostFragment, ViewPager pager) {
        this.hostFragment = hostFragment;
        instantiateItem(pager, 0);
    }

    private BaseFragment createFragment(int position) {
        switch (position) {
            case 1:
                return RecommendFeedFragment.newInstance("短剧", String.valueOf(getPageTitle(1)), "theater");
            case 2:
                return new DramaHistoryFragment();
            default:
                return new ShortPlayTabFragment();
        }
    }

    @Override
    public int getCount() {
        return CHANNELS.length;
    }

    public BaseFragment getCurFragment() {
        return curFragment;
    }

    /**
     * The top tab names come from the navigation config; a channel it does not name keeps its
     * default title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position < 0 || position >= CHANNELS.length) {
            return "";
        }
        String title = NaviManager.titleMap.get(CHANNELS[position]);
        return title == null || title.isEmpty() ? DEFAULT_TITLES[position] : title;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment fragment = fragments[position];
        if (fragment == null) {
            fragment = createFragment(position);
            initFragment(fragment);
            fragments[position] = fragment;
        }
        View fragView = fragment.getView();
        if (fragView.getParent() != null && fragView.getParent() != container) {
            ((ViewGroup) fragView.getParent()).removeView(fragView);
        }
        if (fragView.getParent() == null) {
            if (!fragView.isLayoutRequested()) {
                ((InterceptScrollViewPager) container).attachViewToParent(fragView, -1, fragView.getLayoutParams());
                ViewCompat.postInvalidateOnAnimation(container);
            } else {
                container.addView(fragView);
            }
        }
        return fragView;
    }

    /**
     * The page views are kept alive: they are only detached from the pager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            View view = (View) object;
            if (container.indexOfChild(view) == -1) {
                return;
            }
            container.clearChildFocus(view);
            ((InterceptScrollViewPager) container).detachViewFromParent(view);
            ViewCompat.postInvalidateOnAnimation(container);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        for (BaseFragment fragment : fragments) {
            if (fragment != null && fragment.getView() == object) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    public void replaceFragment(BaseFragment src, BaseFragment dest) {
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == src) {
                fragments[i] = dest;
                initFragment(dest);
                if (curFragment == src) {
                    curFragment = dest;
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Lifecycle callbacks run only while the container is shown.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        BaseFragment fragment = fragments[position];
        if (fragment != curFragment) {
            if (curFragment != null && container.isShown()) {
                curFragment.onPause();
                curFragment.onStop();
            }
            if (fragment != null && container.isShown()) {
                fragment.onStart();
                fragment.onResume();
            }
            curFragment = fragment;
            container.clearDisappearingChildren();
        }
    }

    /**
     * Drives the fragment lifecycle by hand, without a fragment transaction.
     */
    private void initFragment(BaseFragment fragment) {
        CoverFragmentManager coverFragmentManager = this.hostFragment.getCoverFragmentManager();
        fragment.setCoverFragmentManager(coverFragmentManager);

        FragmentHostCallback hostCallback = new FragmentHostCallback(hostFragment.getContext(), new Handler(Looper.getMainLooper()), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(fragment, "mHost", hostCallback);
        Util.setField(fragment, "mParentFragment", hostFragment);
        Util.setField(fragment.getChildFragmentManager(), "mHost", hostCallback);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());

        fragment.onAttach((Activity) coverFragmentManager.getContext());
        fragment.onCreate(null);
        View view = fragment.onCreateView(LayoutInflater.from(coverFragmentManager.getContext()), null, null);
        ViewGroup viewGroup = FragmentContainerView.wrapView(view);
        Util.setField(fragment, "mView", viewGroup);
        fragment.onViewCreated(viewGroup, null);
        fragment.onActivityCreated(null);
        fragment.setParentCallbak(this.hostFragment);
    }
}
