package com.torbedor.iReader.batch.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentHostCallback;
import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ChannelFragmentClient;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerView;

/**
 * Pages made of the app's own fragments: each page's fragment is created once by createFragment,
 * driven through its lifecycle by hand and its view put into the pager. The page shown is
 * getCurFragment; the caller forwards resume/pause to it.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final SparseArray<ChannelFragmentClient> mClients = new SparseArray<>();
    private BaseFragment mCurFragment;

    public abstract BaseFragment createFragment(int position);

    public BaseFragment getCurFragment() {
        return mCurFragment;
    }

    /** The page's fragment holder, null before the page was first shown. */
    public ChannelFragmentClient getFragmentClient(int position) {
        return mClients.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChannelFragmentClient client = mClients.get(position);
        BaseFragment fragment = client == null ? null : client.getFragment();
        if (fragment == null) {
            fragment = createFragment(position);
            initFragment(fragment, container.getContext());
            mClients.put(position, new ChannelFragmentClient(fragment));
        }
        View view = fragment.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    private void initFragment(BaseFragment fragment, Context context) {
        CoverFragmentManager manager = context instanceof ActivityBase ? ((ActivityBase) context).getCoverFragmentManager() : null;
        if (manager != null) {
            fragment.setCoverFragmentManager(manager);
        }
        FragmentHostCallback hostCallback = new FragmentHostCallback(context, new Handler(Looper.getMainLooper()), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(fragment, "mHost", hostCallback);
        Util.setField(fragment.getChildFragmentManager(), "mHost", hostCallback);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
        if (context instanceof Activity) {
            fragment.onAttach((Activity) context);
        }
        fragment.onCreate(null);
        View view = fragment.onCreateView(LayoutInflater.from(context), null, null);
        ViewGroup wrapper = FragmentContainerView.wrapView(view);
        Util.setField(fragment, "mView", wrapper);
        fragment.onViewCreated(wrapper, null);
        fragment.onActivityCreated(null);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // pages keep their fragment; only the view leaves the pager
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        ChannelFragmentClient client = mClients.get(position);
        BaseFragment fragment = client == null ? null : client.getFragment();
        if (fragment != mCurFragment) {
            if (mCurFragment != null && container.isShown()) {
                mCurFragment.onPause();
            }
            if (fragment != null && container.isShown()) {
                fragment.onResume();
            }
            mCurFragment = fragment;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
