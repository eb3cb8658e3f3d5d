/*
 * Supplies the pages of a ViewPager, one per channel from ChannelProvider, each backed by a
 * fragment whose lifecycle this adapter drives by hand rather than through a fragment transaction.
 * instantiateItem reuses the fragment held in a channel's ChannelFragmentClient, or builds one
 * through createFragment and initFragment, then attaches the fragment's hosted view to the pager.
 * destroyItem either detaches that view and keeps the fragment, or removes the view, saves the
 * state into the client and calls the teardown callbacks. setPrimaryItem moves pause/stop and
 * start/resume from the outgoing fragment to the incoming one. The container is cast to
 * InterceptScrollViewPager wherever views are attached or detached.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentHostCallback;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.dj.cihuai.manager.ChannelProvider;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.online.ui.OnlineCoverView;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ChannelFragmentClient;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerView;
import com.torbedor.iReader.ui.view.InterceptScrollViewPager;

import java.util.ArrayList;

public class ShelfPagerAdapter extends PagerAdapter {
    /**
     * Provides the cover fragment manager, context and activity for each page fragment and acts as
     * their parent.
     */
    private BaseFragment hostFragment;

    /**
     * Besides titles and the page count, each Channel carries the mFragmentClient that holds its
     * page fragment and its saved state.
     */
    private ArrayList<Channel> channels;

    /**
     * The fragment last made primary; it is paused and stopped when the primary page changes.
     */
    private BaseFragment curFragment;

    private PositionListener positionListener;

    public interface PositionListener {
        void onItemInstantiated(int position);
    }

    public ShelfPagerAdapter(BaseFragment hostFragment, ViewPager pager) {
        this.hostFragment = hostFragment;
        channels = ChannelProvider.getChannels();
        // Page 0 is built at construction, before the pager asks for it, so the channel list must
        // hold at least one channel or channels.get(0) throws.
        instantiateItem(pager, 0);
    }

    private BaseFragment createFragment(Channel channel) {
        BaseFragment fragment = null;
        Bundle arguments = new Bundle();
        // The sort index picks the page type: 0 is the bookshelf, 1 a plugin fragment loaded from
        // channel.url, and 2 serial favourites. Any other index, or a plugin load that returns
        // null, falls back to a WebFragment built from the same arguments.
        switch (channel.sortIndex) {
            case 0:
                fragment = new BookShelfFragment();
                break;
            case 1:
                arguments.putString("previous_page", "阅读记录_书架");
                arguments.putBoolean("showTitleBarStyle", false);
                fragment = DynamicPluginLauncher.loadFragment(channel.url, arguments);
                break;
            case 2:
                fragment = new SerialFAVFragment();
                break;
        }

        if (fragment == null) {
            fragment = WebFragment.newInstance(arguments);
        }
        return fragment;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            View view = (View) object;
            // Views that are no longer children of the container are ignored.
            if (container.indexOfChild(view) == -1) {
                return;
            }
            if (view.getParent() != null) {
                if (channels != null && channels.size() > position) {
                    Channel channel = channels.get(position);
                    if (channel != null && channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null) {
                        BaseFragment fragment = channel.mFragmentClient.getFragment();

                        // A fragment that cannot be recycled keeps its view and state; the view is
                        // only detached, so instantiateItem can attach it again without adding it
                        // anew.
                        if (!fragment.canRecyle()) {
                            // Keep the view alive, only detach it from the pager
                            container.clearChildFocus(view);
                            ((InterceptScrollViewPager) container).detachViewFromParent(view);
                            ViewCompat.postInvalidateOnAnimation(container);
                            ViewCompat.postInvalidateOnAnimation(view);
                        } else {
                            container.removeView(view);
                            if (fragment.canRecyle()) {
                                if (fragment instanceof WebFragment) {
                                    WebFragment web = ((WebFragment) fragment);
                                    if (web.getWebView() != null) {
                                        web.getWebView().clearScrollContainersListener();
                                    }
                                }
                                // State is saved before teardown so a later instantiateItem can
                                // hand it to initFragment and restoreFragment. The teardown
                                // callbacks are called directly, in this fixed order.
                                channel.mFragmentClient.saveFragmentState(fragment);
                                fragment.onDetach();
                                fragment.onPause();
                                fragment.onStop();
                                fragment.onDestroyView();
                                fragment.onDestroy();
                            }
                            // With the fragment cleared, the next instantiateItem for this channel
                            // creates a fresh one.
                            channel.mFragmentClient.setFragment(null);
                        }
                    }
                }

            } else {
                // A parentless view is detached the same way a non-recyclable page is.
                container.clearChildFocus(view);
                ((InterceptScrollViewPager) container).detachViewFromParent(view);
                ViewCompat.postInvalidateOnAnimation(container);
                ViewCompat.postInvalidateOnAnimation(view);
            }
        }

    }


    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    public BaseFragment getCurFragment() {
        return curFragment;
    }

    /**
     * Returns the view the pager actually hosts: the progress web view of a WebFragment, the mall
     * web view inside an OnlineCoverView, or otherwise the fragment's view. instantiateItem and
     * restoreFragment both use it, so they work on the same view.
     */
    public View getFragmentView(BaseFragment frag) {
        View v;
        if (frag instanceof WebFragment) {
            v = ((WebFragment) frag).getProgressWebView();
        } else {
            v = frag.getView();
            if (v instanceof OnlineCoverView) {
                v = ((OnlineCoverView) v).getMallWebView();
            }
        }
        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        // An object not found in the channel list reports POSITION_NONE, which makes the pager
        // destroy and recreate that page after notifyDataSetChanged.
        if (channels != null && (channels.contains(object))) {
            return super.getItemPosition(object);
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (channels != null && channels.size() > position) {
            return channels.get(position).name;
        } else {
            return "";
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Channel channel = channels.get(position);
        BaseFragment fragment = null;
        Bundle dataBundle = null;
        // A fragment already held by the channel's client is reused, and its saved bundle is read
        // either way.
        if (channel.mFragmentClient != null) {
            fragment = channel.mFragmentClient.getFragment();
            dataBundle = channel.mFragmentClient.getSavedState();
        }


        // A new fragment is initialised with any saved bundle and wrapped in a fresh client, which
        // replaces the old client.
        if (fragment == null) {
            fragment = createFragment(channel);
            initFragment(fragment, dataBundle);
            channel.mFragmentClient = new ChannelFragmentClient(fragment);
        }
        View fragView = getFragmentView(fragment);
        // A view can have only one parent, so it is taken off any former one first.
        if (fragView.getParent() != null) {
            ViewGroup p = (ViewGroup) fragView.getParent();
            p.removeView(fragView);
        }
        if (fragView instanceof ProgressWebView) {
            // The progress offset starts at the toolbar height, plus the status bar height when
            // the activity draws under a transparent status bar, and ends 20dp lower; for example,
            // 48px + 24px starts at 72px.
            int maxheight = PluginRely.getDimen(R.dimen.book_library_tool_bar_height);
            if (((ActivityBase) hostFragment.getActivity()).isTransparentStatusBarAble()) {
                maxheight += Util.getStatusBarHeight();
            }
            ((ProgressWebView) fragView).setProgressViewOffset(true, maxheight, maxheight + Util.dipToPixel(fragment.getContext(), 20));
        }

        // A view with no pending layout request was laid out before, for example one detached by
        // destroyItem, so it is reattached as is. A view that still needs layout is added normally
        // and gets its saved state restored.
        if (!fragView.isLayoutRequested()) {
            ((InterceptScrollViewPager) container).attachViewToParent(fragView, -1, fragView.getLayoutParams());
            ViewCompat.postInvalidateOnAnimation(container);
            ViewCompat.postInvalidateOnAnimation(fragView);
        } else {
            container.addView(fragView);
            restoreFragment(fragment, container, dataBundle);
        }
        if (positionListener != null) {
            positionListener.onItemInstantiated(position);
        }
        return fragView;
    }


    /**
     * Gives dest to the first channel whose client holds src and initialises dest without saved
     * state. notifyDataSetChanged then makes the pager query page positions again.
     */
    public void replaceFragment(BaseFragment src, BaseFragment dest) {
        if (channels == null) {
            return;
        }
        for (Channel channel : channels) {
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() == src) {
                channel.mFragmentClient.setFragment(dest);
                initFragment(dest, null);
                notifyDataSetChanged();
                break;
            }
        }

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        BaseFragment fragment = null;
        // For a web page, the owning fragment comes from the view itself; otherwise it comes from
        // the channel at the given position.
        if (object instanceof ProgressWebView && ((ProgressWebView) object).getFragmentOwner() != null) {
            fragment = ((ProgressWebView) object).getFragmentOwner().getFragment();
        } else if (channels != null && channels.size() > 0 && channels.get(position) != null) {

            if (channels.get(position).mFragmentClient != null) {
                fragment = channels.get(position).mFragmentClient.getFragment();
            }
        }

        if (fragment != curFragment) {
            // Lifecycle callbacks run only while the pager is shown on screen, but curFragment is
            // updated either way.
            if (curFragment != null && container.isShown()) {
                curFragment.onPause();
                curFragment.onStop();
            }

            if (fragment != null && container.isShown()) {
                fragment.onStart();
                fragment.onResume();
            }
            curFragment = fragment;
            // Drops views that are still animating out of the container.
            container.clearDisappearingChildren();
        }
    }


    /**
     * Drives the fragment lifecycle by hand, without a fragment transaction.
     */
    private void initFragment(BaseFragment fragment, Bundle dataBundle) {
        CoverFragmentManager coverFragmentManager = this.hostFragment.getCoverFragmentManager();
        fragment.setCoverFragmentManager(coverFragmentManager);

        // The host callback only supplies the context and a main-thread handler, and onGetHost
        // returns null. It is set as mHost on the fragment and on its child fragment manager, with
        // hostFragment as mParentFragment, so the fragment can work as if attached without a
        // transaction.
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

        // The callbacks follow the usual attach, create and create-view order; the manager's
        // context is cast to Activity.
        fragment.onAttach((Activity) coverFragmentManager.getContext());
        fragment.onCreate(dataBundle);
        View view = fragment.onCreateView(LayoutInflater.from(coverFragmentManager.getContext()), null,
                null);
        // For a WebFragment or an OnlineCoverView, the hosted web view replaces the result of
        // onCreateView and is detached from its old parent, matching getFragmentView.
        if (fragment instanceof WebFragment) {
            view = ((WebFragment) fragment).getProgressWebView();
            if (view.getParent() != null) {
                ViewGroup vg = (ViewGroup) view.getParent();
                vg.removeView(view);
            }
        }
        if (view instanceof OnlineCoverView) {
            view = ((OnlineCoverView) view).getMallWebView();
            if (view.getParent() != null) {
                ViewGroup vg = (ViewGroup) view.getParent();
                vg.removeView(view);
            }
        }
        view.setBackgroundDrawable(null);
        // The chosen view is wrapped by FragmentContainerView and stored as mView, so the
        // fragment's getView returns the wrapper.
        ViewGroup viewGroup = FragmentContainerView.wrapView(view);
        Util.setField(fragment, "mView", viewGroup);
        fragment.onViewCreated(viewGroup, dataBundle);
        fragment.onActivityCreated(dataBundle);
        fragment.setParentCallbak(this.hostFragment);
    }

    private void restoreFragment(BaseFragment frag, ViewGroup container, Bundle dataBundle) {
        // Without saved state nothing is restored. Otherwise the view is measured and laid out at
        // the container's measured size before onViewStateRestored, so it has a size when its
        // state returns. Any Throwable along the way is swallowed.
        if (dataBundle == null) return;
        try {
            int width = container.getMeasuredWidth();
            int height = container.getMeasuredHeight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();

            View v = getFragmentView(frag);
            v.setLayoutParams(lp);
            v.measure(widthSpec, heightSpec);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            frag.onViewStateRestored(dataBundle);
        } catch (Throwable ignore) {

        }
    }
}
