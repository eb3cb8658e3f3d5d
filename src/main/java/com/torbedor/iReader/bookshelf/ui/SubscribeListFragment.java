/*
 * Shows one tab of subscriptions as a refreshable, pageable list built on ListFragment and driven
 * by a SubscribeListPresenter. Refresh and load-more gestures are forwarded to the presenter, and
 * the loaded SubscribeList comes back through bindDataToAdapter into the adapter. The presenter's
 * type, 0 or another value, selects the title and screen name. Changes are reported to a
 * SubscribeChangeListener through notifyListener, and refreshSubscribe only marks the presenter as
 * needing a reload.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.api.component.ui.EmptyUI;
import com.dj.cihuai.presenter.SubscribeListPresenter;
import com.torbedor.iReader.bookshelf.item.SubscribeList;
import com.torbedor.iReader.ui.fragment.ListFragment;

public class SubscribeListFragment extends ListFragment<SubscribeList, SubscribeListPresenter> {

    public static final String KEY_TYPE = "type";

    private SubscribeListAdapter adapter;

    private SubscribeChangeListener listener;

    public SubscribeListFragment() {
        super();
        // The presenter is created at construction time, before any lifecycle callback runs.
        setPresenter(new SubscribeListPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.dj.cihuai.R.layout.layout_refresh_list, container, false);
    }

    @Override
    public void onViewCreatedAfterSuper(View view, Bundle savedInstanceState) {
        super.onViewCreatedAfterSuper(view, savedInstanceState);
        // Turns on load-more for the list view provided by the base class.
        mRecycleView.setLoadMoreEnabled(true);
    }

    @Override
    protected void setPageInfo() {
    }

    @Override
    protected String getFragmentTitle() {
        return getSubscribeStatus();
    }

    @Override
    protected String getFragmentScreenName() {
        return getSubscribeStatus();
    }

    private String getSubscribeStatus() {
        if (mPresenter != null) {
            // Type 0 gives the reminder-on label and any other type the reminder-off label, the
            // same strings as the tab titles in SubscribeMgrFragment.
            return mPresenter.getType() == 0 ? "已开启提醒" : "未开启提醒";
        } else {
            // Without a presenter, the class name stands in for the title and screen name.
            return getClass().getSimpleName();
        }
    }

    @Override
    protected EmptyUI createEmptyPageComponent() {
        EmptyUI view = super.createEmptyPageComponent();
        // The empty tip text is set only when the base class supplies an empty-page component.
        if (view != null) {
            view.setNoneTipText(String.valueOf(mPresenter.getEmptyText()));
        }
        return view;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // The adapter reference is kept so bindDataToAdapter can pass data to it, which means
        // createAdapter must run first.
        adapter = new SubscribeListAdapter(mPresenter);
        return adapter;
    }

    @Override
    public void bindDataToAdapter(SubscribeList data, boolean bolRefresh, boolean bolHasMoreData) {
        // The refresh and has-more flags are ignored; each delivery replaces the whole list
        // object.
        adapter.setSubscribeList(data);
    }

    @Override
    public void clickToRefresh() {
        mPresenter.clickToRefresh();
    }

    @Override
    public void clickToLoadMore() {
        mPresenter.loadMore();
    }

    @Override
    public void pullUpToLoadMore() {
        // Pull-up goes through loadMoreIfAttached, while a click uses loadMore directly.
        mPresenter.loadMoreIfAttached();
    }

    @Override
    public void pullDownToRefresh() {
        mPresenter.pullDownToRefresh();
    }

    public void notifyListener() {
        if (listener != null) {
            // Reports this tab's type; SubscribeMgrFragment reacts by marking every created tab
            // for refresh.
            listener.onChanged(mPresenter.getType());
        }
    }

    public void refreshSubscribe() {
        // Nothing is reloaded here; the presenter is only flagged.
        mPresenter.markNeedRefresh();
    }

    /**
     * 传递 type
     */
    public static SubscribeListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        // The tab type travels in the fragment arguments under KEY_TYPE.
        bundle.putInt(KEY_TYPE, type);
        SubscribeListFragment fragment = new SubscribeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(SubscribeChangeListener listener) {
        this.listener = listener;
    }

    public RecyclerView getRecyclerView() {
        return mRecycleView;
    }

    public interface SubscribeChangeListener {

        void onChanged(int type);

    }

}
