/*
 * Base page for one refreshable, paged list. onViewCreated finds the first LoadMoreRecyclerView
 * and SwipeRefreshLayout in the view tree, installs the subclass's adapter, and routes pull-down
 * and scroll-to-end to the subclass's load methods. Results come back through showRefreshView,
 * showListView and showErrorView, which stop the spinner, release the load-more lock, and choose
 * between the list and an empty or error page. The empty page is created lazily from a factory
 * looked up through ApiMgr, and it needs the fragment's root view to be a ViewGroup.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A page showing one list that refreshes (pull down) and loads more (scrolling to the end): the
 * subclass makes the adapter and binds data, the presenter loads it and calls showRefreshView,
 * showListView and showErrorView.
 * The layout holds a {@link LoadMoreRecyclerView} (class "com.torbedor.iReader.ui.fragment.ListFragment$LoadMoreRecyclerView"),
 * optionally inside a SwipeRefreshLayout.
 *
 * @param <D> 列表数据
 * @param <P> presenter
 */
public abstract class ListFragment<D, P extends FragmentPresenter> extends BaseFragment<P> {

    /**
     * RecyclerView that asks for more when it is scrolled to its end.
     */
    public static class LoadMoreRecyclerView extends RecyclerView {

        public interface OnLoadMoreListener {
            void onLoadMore();
        }

        /**
         * Both flags start false, so load-more stays off until a subclass enables it.
         */
        private boolean mLoadMoreEnabled;
        /**
         * This flag is set when a load-more is requested and cleared only by setLoadMoreComplete,
         * so one scroll burst asks only once.
         */
        private boolean mLoading;
        private OnLoadMoreListener mLoadMoreListener;

        public LoadMoreRecyclerView(@NonNull Context context) {
            super(context);
            init();
        }

        public LoadMoreRecyclerView(@NonNull Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            setLayoutManager(new LinearLayoutManager(getContext()));
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // The load fires only on downward scrolling once the list cannot scroll any
                    // further down, such as when the last item is fully visible. Upward scrolls,
                    // and repeated events while a load is pending, are ignored.
                    if (dy > 0 && mLoadMoreEnabled && !mLoading && mLoadMoreListener != null && !canScrollVertically(1)) {
                        mLoading = true;
                        mLoadMoreListener.onLoadMore();
                    }
                }
            });
        }

        public void setLoadMoreEnabled(boolean enabled) {
            mLoadMoreEnabled = enabled;
        }

        public boolean isLoadMoreEnabled() {
            return mLoadMoreEnabled;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener listener) {
            mLoadMoreListener = listener;
        }

        /** 一次加载结束 */
        public void setLoadMoreComplete() {
            // Without this call after each load, mLoading stays true and no further load-more is
            // requested; showListView and showErrorView both make this call.
            mLoading = false;
        }
    }

    protected LoadMoreRecyclerView mRecycleView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected EmptyUI mEmptyUI;
    private RecyclerView.Adapter mAdapter;

    public abstract RecyclerView.Adapter createAdapter();

    /**
     * @param bolRefresh     是刷新（否则为加载更多）
     * @param bolHasMoreData 是否还有更多
     */
    public abstract void bindDataToAdapter(D data, boolean bolRefresh, boolean bolHasMoreData);

    /** 出错页点击重试 */
    public abstract void clickToRefresh();

    /** 底部点击加载更多 */
    public abstract void clickToLoadMore();

    /** 滑到底部加载更多 */
    public abstract void pullUpToLoadMore();

    /** 下拉刷新 */
    public abstract void pullDownToRefresh();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreatedAfterSuper(view, savedInstanceState);
    }

    /**
     * 找到列表与下拉刷新控件，装上 adapter 与监听
     */
    public void onViewCreatedAfterSuper(View view, Bundle savedInstanceState) {
        // Lookup is by type, not id, so any layout containing these widgets works; if either
        // widget is absent, its feature is skipped.
        mRecycleView = findByType(view, LoadMoreRecyclerView.class);
        mRefreshLayout = findByType(view, SwipeRefreshLayout.class);
        if (mRecycleView != null) {
            // The adapter is created only when a list is found, so otherwise mAdapter stays null
            // and the notify calls below do nothing.
            mAdapter = createAdapter();
            mRecycleView.setAdapter(mAdapter);
            mRecycleView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    pullUpToLoadMore();
                }
            });
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pullDownToRefresh();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findByType(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findByType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected EmptyUI createEmptyPageComponent() {
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        View root = getView();
        // Returns null when no factory is registered or the root is not a ViewGroup; emptyUI then
        // tries again on its next call.
        if (factory == null || !(root instanceof ViewGroup)) {
            return null;
        }
        EmptyUI emptyUI = factory.create((ViewGroup) root);
        emptyUI.onErrorClick(new Function1<EmptyUI, Unit>() {
            @Override
            public Unit invoke(EmptyUI ui) {
                // The error page switches to its loading state before the subclass reloads, so a
                // retry shows progress at once.
                ui.onLoading();
                clickToRefresh();
                return null;
            }
        });
        return emptyUI;
    }

    private EmptyUI emptyUI() {
        if (mEmptyUI == null) {
            mEmptyUI = createEmptyPageComponent();
        }
        return mEmptyUI;
    }

    /** 正在刷新 */
    public void showRefreshView() {
        // The pull-down spinner is preferred, and a spinner already running is left alone. The
        // empty page's loading state is used only when there is no SwipeRefreshLayout.
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        } else if (mRefreshLayout == null && emptyUI() != null) {
            emptyUI().onLoading();
        }
    }

    /**
     * 显示数据
     */
    public void showListView(D data, boolean bolRefresh, boolean bolHasMoreData) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if (mRecycleView != null) {
            mRecycleView.setLoadMoreComplete();
            mRecycleView.setVisibility(View.VISIBLE);
        }
        // Data is bound before notifying and before the emptiness check, so the item count below
        // reflects the new data.
        bindDataToAdapter(data, bolRefresh, bolHasMoreData);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (emptyUI() != null) {
            // An adapter with zero items shows the empty page's none state; otherwise the empty
            // page is hidden.
            if (mAdapter != null && mAdapter.getItemCount() == 0) {
                emptyUI().onNone();
            } else {
                emptyUI().hide();
            }
        }
    }

    /**
     * @param bolRefresh 刷新出错（否则为加载更多出错）
     */
    public void showErrorView(boolean bolRefresh) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if (mRecycleView != null) {
            mRecycleView.setLoadMoreComplete();
        }
        // Only a failed refresh with nothing on screen replaces the page with the error state. A
        // failed load-more just unlocks scrolling, so scrolling to the end again retries.
        if (bolRefresh && (mAdapter == null || mAdapter.getItemCount() == 0) && emptyUI() != null) {
            emptyUI().onError();
        }
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
