/*
 * Feeds a ViewPager with the root views of fragments that it attaches by hand instead of through a
 * FragmentManager. instantiateItem creates each page's fragment on first use, runs its lifecycle
 * up to onActivityCreated in initFragment and stores it in the channel. setPrimaryItem then moves
 * onStart/onResume and onPause/onStop between the shown pages. replaceFragment swaps a channel's
 * fragment and relies on getItemPosition returning POSITION_NONE for the old view, so the pager
 * rebuilds that page.
 */
package com.torbedor.iReader.bookshelf.ui2.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentHostCallback;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.manager.ChannelProvider;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookshelf.ui2.BookShelfFragment;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ChannelFragmentClient;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerView;

import java.util.ArrayList;

/**
 * Pages of BKShelfContainerFragment2: the shelf (page 0) and the read history (page 1). Pages are
 * fragment views driven by hand, as in bookshelf.ui.ShelfPagerAdapter; each fragment is kept in its
 * channel's mFragmentClient and lives as long as the container.
 */
public class ShelfPagerAdapter2 extends PagerAdapter {
    private BaseFragment hostFragment;

    /**
     * Page list from ChannelProvider; the page count and titles follow its order.
     */
    private ArrayList<Channel> channels;

    /**
     * Fragment last made primary, whether or not its lifecycle calls ran; setPrimaryItem compares
     * against it to detect a page change.
     */
    private BaseFragment curFragment;

    public ShelfPagerAdapter2(BaseFragment hostFragment, ViewPager pager) {
        this.hostFragment = hostFragment;
        channels = ChannelProvider.getChannels();
        // Builds page 0 eagerly so its fragment exists before the pager lays out. When the pager
        // later instantiates position 0 itself, the view already has this pager as its parent, so
        // it is detached and added again.
        instantiateItem(pager, 0);
    }

    private BaseFragment createFragment(Channel channel) {
        if (channel.sortIndex == ChannelProvider.HISTORY_INDEX) {
            Bundle arguments = new Bundle();
            arguments.putString("previous_page", "阅读记录_书架");
            arguments.putBoolean("showTitleBarStyle", false);
            ReadHistoryFragment fragment = new ReadHistoryFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
        return new BookShelfFragment();
    }

    public BaseFragment getCurFragment() {
        return curFragment;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < channels.size() ? channels.get(position).name : "";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // A view that is no longer a page's view (after replaceFragment) is dropped and built again.
        for (Channel channel : channels) {
            // Compares against getView(), which returns the wrapper set in initFragment, so the
            // object returned by instantiateItem matches here.
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null
                    && channel.mFragmentClient.getFragment().getView() == object) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Channel channel = channels.get(position);
        BaseFragment fragment = channel.mFragmentClient != null ? channel.mFragmentClient.getFragment() : null;
        // The fragment is made once per channel; later calls reuse it from mFragmentClient.
        if (fragment == null) {
            fragment = createFragment(channel);
            initFragment(fragment);
            channel.mFragmentClient = new ChannelFragmentClient(fragment);
        }
        View fragView = fragment.getView();
        // The view can still be attached, after the eager call in the constructor or a rebuild.
        // ViewGroup.addView throws for a child that already has a parent, so the view is detached
        // first.
        if (fragView.getParent() != null) {
            ((ViewGroup) fragView.getParent()).removeView(fragView);
        }
        container.addView(fragView);
        return fragView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment stays in its channel; only its view leaves the pager.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Channel channel = channels.get(position);
        BaseFragment fragment = channel.mFragmentClient != null ? channel.mFragmentClient.getFragment() : null;
        // Lifecycle calls follow the page switch only while the pager is shown.
        if (fragment != curFragment) {
            // While the pager is not shown, only curFragment changes, so no pause or resume pair
            // is sent for that switch.
            if (curFragment != null && container.isShown()) {
                curFragment.onPause();
                curFragment.onStop();
            }
            if (fragment != null && container.isShown()) {
                fragment.onStart();
                fragment.onResume();
            }
            curFragment = fragment;
        }
    }

    public void replaceFragment(BaseFragment src, BaseFragment dest) {
        for (Channel channel : channels) {
            // Only the first channel holding src is changed; if no channel holds it, nothing
            // happens.
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() == src) {
                channel.mFragmentClient.setFragment(dest);
                // dest must have its view before notifyDataSetChanged, because the pager then
                // calls getItemPosition, which gives POSITION_NONE for src's old view, and
                // instantiateItem reads dest.getView().
                initFragment(dest);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Drives the fragment lifecycle by hand, without a fragment transaction.
     */
    private void initFragment(BaseFragment fragment) {
        CoverFragmentManager coverFragmentManager = hostFragment.getCoverFragmentManager();
        fragment.setCoverFragmentManager(coverFragmentManager);

        FragmentHostCallback hostCallback = new FragmentHostCallback(hostFragment.getContext(), new Handler(Looper.getMainLooper()), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        // mHost is set on the fragment first because androidx getChildFragmentManager throws while
        // a fragment has no host.
        Util.setField(fragment, "mHost", hostCallback);
        Util.setField(fragment, "mParentFragment", hostFragment);
        Util.setField(fragment.getChildFragmentManager(), "mHost", hostCallback);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());

        // The context of coverFragmentManager must be an Activity, or the cast throws.
        fragment.onAttach((Activity) coverFragmentManager.getContext());
        fragment.onCreate(null);
        // onCreateView gets no container and no saved state, and it must return a view, because
        // the next line dereferences it.
        View view = fragment.onCreateView(LayoutInflater.from(coverFragmentManager.getContext()), null, null);
        view.setBackgroundDrawable(null);
        ViewGroup viewGroup = FragmentContainerView.wrapView(view);
        // getView() of the page returns the wrapper from here on.
        Util.setField(fragment, "mView", viewGroup);
        fragment.onViewCreated(viewGroup, null);
        fragment.onActivityCreated(null);
        fragment.setParentCallbak(hostFragment);
    }
}
