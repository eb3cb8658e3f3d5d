/*
 * Feeds the bookstore's channel pager with fragment views that it drives through their lifecycle
 * by hand. instantiateItem takes the fragment kept in the channel's client, or builds one with
 * createFragment and initFragment, and returns its view as the page key. destroyItem either
 * detaches a non-recyclable page and keeps it, or saves its state, tears it down and clears it
 * from the client so the next instantiateItem rebuilds it from that state. setPrimaryItem moves
 * the start/resume and pause/stop calls to the page shown, tracked in curFragment. Because
 * getItemPosition always answers POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package com.torbedor.iReader.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentHostCallback;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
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

/**
 * The bookstore's channel pages. Pages are fragment views driven by hand (no fragment
 * transactions): web channels are {@link WebFragment}s on the channel's url, other channels (plug-in
 * pages, short play) come from {@link DynamicPluginLauncher}. Each fragment lives in its channel's
 * mFragmentClient; a page that may be recycled is torn down when it leaves the pager and rebuilt
 * from its saved state.
 */
public class ChannelPagerAdapter extends PagerAdapter {

    public static final String TYPE_SHORT_PLAY = "shortplay";

    /** 频道页面创建完成 */
    public interface OnFragmentCreatedListener {
        void onFragmentCreated(int position);
    }

    /**
     * Supplies the activity, context, cover fragment manager and parent for every page fragment.
     */
    private final BaseFragment hostFragment;
    /**
     * May be null, which getCount, getChannelType and getPageTitle treat as no pages; each Channel
     * also carries its page's fragment client.
     */
    private ArrayList<Channel> channels;
    /**
     * The page that last received onStart/onResume from setPrimaryItem, or null when none has.
     */
    private BaseFragment curFragment;
    private OnFragmentCreatedListener onFragmentCreatedListener;

    public ChannelPagerAdapter(BaseFragment hostFragment, ArrayList<Channel> channels) {
        this.hostFragment = hostFragment;
        this.channels = channels;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    /**
     * curFragment is cleared because the old pages are about to be destroyed, so the next
     * setPrimaryItem does not pause a fragment that is no longer shown.
     */
    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
        curFragment = null;
        notifyDataSetChanged();
    }

    public void setOnFragmentCreatedListener(OnFragmentCreatedListener listener) {
        onFragmentCreatedListener = listener;
    }

    public BaseFragment getCurFragment() {
        return curFragment;
    }

    /** 频道类型（channel、feed、shortplay……），没有时为空串 */
    public String getChannelType(int position) {
        // Out-of-range positions, a null list, a null channel and a null type all give "".
        if (channels == null || position < 0 || position >= channels.size() || channels.get(position) == null) {
            return "";
        }
        String type = channels.get(position).type;
        return type == null ? "" : type;
    }

    /**
     * Chooses the page by url. A non-empty url that does not start with "http" (which also covers
     * https) goes to the plug-in launcher. An empty url, an http url, or a plug-in load that
     * returns null gives a WebFragment. In the last case the non-http url itself is loaded, and an
     * empty url becomes the channel index address built from channel.id.
     */
    private BaseFragment createFragment(Channel channel) {
        Bundle arguments = new Bundle();
        arguments.putString("channelKey", channel.id);
        arguments.putString("previous_page", "书城_" + (channel.name == null ? "" : channel.name));
        String url = channel.url;
        BaseFragment fragment = null;
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            // 插件页面、短剧等非网页频道
            fragment = DynamicPluginLauncher.loadFragment(url, arguments);
        }
        if (fragment == null) {
            if (TextUtils.isEmpty(url)) {
                // Example: a channel with id "12" and no url loads URL_BASE_PHP +
                // "/zybk/channel/index?key=12", before appendURLParam adds its parameters.
                url = URL.URL_BASE_PHP + "/zybk/channel/index?key=" + channel.id;
            }
            arguments.putString(WebFragment.KEY_URL, URL.appendURLParam(url));
            arguments.putBoolean(WebFragment.KEY_IS_SHOW_TITLE, false);
            arguments.putBoolean(WebFragment.KEY_IN_MAIN_TAB, true);
            arguments.putBoolean(WebFragment.KEY_NEED_HANDLE_NVI, true);
            arguments.putBoolean(WebFragment.KEY_ENABLE_GESTURE, false);
            arguments.putBoolean(WebFragment.KEY_NEED_HANDLE_IMMERSIVE, false);
            fragment = WebFragment.newInstance(arguments);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (channels != null && position >= 0 && position < channels.size() && channels.get(position) != null
                && channels.get(position).name != null) {
            return channels.get(position).name;
        }
        return "";
    }

    /**
     * Every page counts as gone on each notifyDataSetChanged, so setChannels and replaceFragment
     * make the pager destroy and re-instantiate all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        // 频道列表换了以后所有页面重建
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the fragment's view itself as the page key, so the key and the
        // view are compared by identity.
        return view == object;
    }

    private View getFragmentView(BaseFragment fragment) {
        return fragment.getView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A kept fragment is reused as is, while the saved state from an earlier destroyItem feeds
        // a fresh fragment's onCreate and view restore.
        Channel channel = channels.get(position);
        BaseFragment fragment = null;
        Bundle savedState = null;
        if (channel.mFragmentClient != null) {
            fragment = channel.mFragmentClient.getFragment();
            savedState = channel.mFragmentClient.getSavedState();
        }
        boolean created = false;
        if (fragment == null) {
            fragment = createFragment(channel);
            initFragment(fragment, savedState);
            channel.mFragmentClient = new ChannelFragmentClient(fragment);
            created = true;
        }
        View fragView = getFragmentView(fragment);
        // A view left under another parent must leave it before the pager can hold it; a view
        // already in this container is kept.
        if (fragView.getParent() != null && fragView.getParent() != container) {
            ((ViewGroup) fragView.getParent()).removeView(fragView);
        }
        ProgressWebView progressWebView = fragment instanceof WebFragment ? ((WebFragment) fragment).getProgressWebView() : null;
        if (progressWebView != null) {
            // 下拉刷新的圆圈从工具条下方出现
            int maxHeight = PluginRely.getDimen(R.dimen.book_library_tool_bar_height);
            // With a transparent status bar the toolbar begins under it, so the pull-to-refresh
            // circle is pushed down by the status bar height as well.
            if (hostFragment.getActivity() instanceof ActivityBase && ((ActivityBase) hostFragment.getActivity()).isTransparentStatusBarAble()) {
                maxHeight += Util.getStatusBarHeight();
            }
            // The circle starts at the toolbar's bottom edge and ends 20dp lower.
            progressWebView.setProgressViewOffset(true, maxHeight, maxHeight + Util.dipToPixel(container.getContext(), 20));
        }
        // A page that destroyItem only detached has no parent but keeps its layout. It is
        // reattached without being added or laid out again, so its scroll position and content
        // survive. Other views are added and get their saved state back.
        if (fragView.getParent() == null) {
            if (!fragView.isLayoutRequested() && container instanceof InterceptScrollViewPager) {
                ((InterceptScrollViewPager) container).attachViewToParent(fragView, -1, fragView.getLayoutParams());
                ViewCompat.postInvalidateOnAnimation(container);
                ViewCompat.postInvalidateOnAnimation(fragView);
            } else {
                container.addView(fragView);
                restoreFragment(fragment, container, savedState);
            }
        }
        // Fires only for a newly built fragment, not when a kept page is reattached.
        if (created && onFragmentCreatedListener != null) {
            onFragmentCreatedListener.onFragmentCreated(position);
        }
        return fragView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Keys not shown in the container, such as views already detached, are ignored.
        if (!(object instanceof View)) {
            return;
        }
        View view = (View) object;
        if (container.indexOfChild(view) == -1) {
            return;
        }
        // The channel is found by comparing each client fragment's view with the key, because the
        // position may no longer match after the list changes.
        Channel channel = null;
        if (channels != null) {
            for (Channel c : channels) {
                if (c != null && c.mFragmentClient != null && c.mFragmentClient.getFragment() != null
                        && getFragmentView(c.mFragmentClient.getFragment()) == view) {
                    channel = c;
                    break;
                }
            }
        }
        BaseFragment fragment = channel == null ? null : channel.mFragmentClient.getFragment();
        // A fragment that cannot be recycled is only detached from the pager, with its view, state
        // and lifecycle untouched, and instantiateItem reattaches it later.
        if (fragment != null && !fragment.canRecyle() && container instanceof InterceptScrollViewPager) {
            // 不回收的页面只从 pager 上摘下，保留视图和状态
            container.clearChildFocus(view);
            ((InterceptScrollViewPager) container).detachViewFromParent(view);
            ViewCompat.postInvalidateOnAnimation(container);
            return;
        }
        // Recyclable page: its state is saved into the client first, then the teardown calls run
        // in reverse lifecycle order. Clearing the client's fragment makes the next
        // instantiateItem build a new one from that state.
        container.removeView(view);
        if (fragment != null) {
            if (fragment instanceof WebFragment && ((WebFragment) fragment).getWebView() != null) {
                ((WebFragment) fragment).getWebView().clearScrollContainersListener();
            }
            channel.mFragmentClient.saveFragmentState(fragment);
            if (fragment == curFragment) {
                curFragment = null;
            }
            fragment.onPause();
            fragment.onStop();
            fragment.onDestroyView();
            fragment.onDestroy();
            fragment.onDetach();
            channel.mFragmentClient.setFragment(null);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A page with no fragment yet gives null, which still counts as a change from the current
        // page.
        BaseFragment fragment = null;
        if (channels != null && position >= 0 && position < channels.size() && channels.get(position) != null
                && channels.get(position).mFragmentClient != null) {
            fragment = channels.get(position).mFragmentClient.getFragment();
        }
        // The lifecycle calls run only while the container is on screen, but curFragment moves in
        // every case. A page chosen while hidden therefore becomes current without getting
        // onStart/onResume.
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
        }
    }

    /**
     * 替换某个频道的页面（页面自己要求换成另一个页面时）
     */
    public void replaceFragment(BaseFragment src, BaseFragment dest) {
        if (channels == null) {
            return;
        }
        // The new fragment goes through initFragment with no saved state. notifyDataSetChanged
        // then rebuilds the pages, and instantiateItem picks up dest from the client.
        for (Channel channel : channels) {
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() == src) {
                channel.mFragmentClient.setFragment(dest);
                initFragment(dest, null);
                if (curFragment == src) {
                    curFragment = null;
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 手动走一遍页面的生命周期（不经过 FragmentManager）
     */
    private void initFragment(BaseFragment fragment, Bundle savedState) {
        // Gives the fragment the host's cover manager, a host callback and a parent, so it can run
        // without being added through a FragmentManager.
        CoverFragmentManager coverFragmentManager = hostFragment.getCoverFragmentManager();
        fragment.setCoverFragmentManager(coverFragmentManager);
        // The callback's onGetHost answers null; it gives the fragment a context and a main-thread
        // handler.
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

        Activity activity = hostFragment.getActivity();
        // The order follows the normal fragment lifecycle: attach, create, create view, view
        // created, activity created. onCreateView must return a view, because it is used right
        // away.
        fragment.onAttach(activity);
        fragment.onCreate(savedState);
        View view = fragment.onCreateView(LayoutInflater.from(activity), null, null);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The fragment's own background is dropped.
        view.setBackgroundDrawable(null);
        // The wrapper is stored as the fragment's view, so getView and getFragmentView return the
        // wrapper, which is the page key.
        ViewGroup wrapper = FragmentContainerView.wrapView(view);
        Util.setField(fragment, "mView", wrapper);
        fragment.onViewCreated(wrapper, savedState);
        fragment.onActivityCreated(savedState);
        fragment.setParentCallbak(hostFragment);
    }

    private void restoreFragment(BaseFragment fragment, ViewGroup container, Bundle savedState) {
        // A fragment built without saved state needs nothing restored.
        if (savedState == null) {
            return;
        }
        try {
            // The view is measured and laid out at the container's exact size before
            // onViewStateRestored, so the restore works on a view with the pager's size. Any
            // failure is swallowed and leaves the page in its fresh state.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
            View v = getFragmentView(fragment);
            v.setLayoutParams(new ViewPager.LayoutParams());
            v.measure(widthSpec, heightSpec);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            fragment.onViewStateRestored(savedState);
        } catch (Throwable ignore) {
        }
    }
}
