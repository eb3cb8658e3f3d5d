/*
 * Pages through a book list's comments. onCreate lets the subclass build its views and adapter,
 * wires the list's load-more callback to loadPage, and then requests page 1. Each request goes
 * through requestComments, and a successful reply goes to onDataLoaded. The subclass hands rows
 * and their count back through addData and onPageLoaded, which update the adapter and the paging
 * state on the UI thread. loadingMore and hasMore gate loadPage, so one request at a time is in
 * flight and paging stops at totalCount.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.os.Bundle;
import android.view.View;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

/**
 * A paged list page of a book list (comments): the subclass sets the layout (with the list
 * R.id.listView_lv), makes the adapter, requests one page and parses it; this base pages through
 * the list when it is scrolled to the end.
 */
public abstract class AbsActivityDetailLoadMore extends ActivityBase {

    protected String bookListId;
    /**
     * The subclass sets this from the server's total. While it stays 0, onPageLoaded ends paging
     * after the first page.
     */
    protected int totalCount;
    protected int pageIndex = 1;
    protected int loadedCount;
    protected boolean loadingMore;
    protected boolean hasMore = true;
    protected ViewLoadMore listView;
    protected BookListAdapter adapter;
    protected PlayTrendsView playTrendsView;

    /** 请求第 page 页 */
    protected abstract void requestComments(int page, OnHttpsEventListener listener);

    protected abstract BookListAdapter createAdapter();

    /** 设置布局，找到视图 */
    protected abstract void initViews();

    /** 一页数据返回（网络线程） */
    protected abstract void onDataLoaded(Object data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews has to run first so that the layout holding R.id.listView_lv is set before
        // findViewById looks for it.
        initViews();
        listView = (ViewLoadMore) findViewById(R.id.listView_lv);
        adapter = createAdapter();
        // Without the list view no adapter is attached and no load-more callback is wired, but the
        // first page is still requested.
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnLoadMoreListener(new ViewLoadMore.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadPage();
                }
            });
        }
        onDataRefresh();
    }

    /** 从第一页重新加载 */
    protected void onDataRefresh() {
        pageIndex = 1;
        loadedCount = 0;
        hasMore = true;
        loadingMore = false;
        loadPage();
    }

    private void loadPage() {
        // Drops calls while a request is in flight or after the last page, so repeated scroll-end
        // events do not send duplicate requests.
        if (!hasMore || loadingMore) {
            return;
        }
        loadingMore = true;
        requestComments(pageIndex, new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Event 0 is taken as failure and event 5 as data; any other event leaves
                // loadingMore set.
                if (event == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = false;
                            if (listView != null) {
                                listView.loadMoreFailed();
                            }
                        }
                    });
                } else if (event == 5) {
                    // onDataLoaded runs on the network thread before the reset below is posted.
                    // Anything it posts through addData or onPageLoaded therefore reaches the UI
                    // thread before loadingMore is cleared.
                    onDataLoaded(data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = false;
                        }
                    });
                }
            }
        });
    }

    /** 追加一页 */
    protected void addData(final ArrayList<?> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.addData(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** 一页加载完：到总数时不再加载 */
    protected void onPageLoaded(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageIndex++;
                loadedCount += count;
                // With totalCount 45 and pages of 20, 20 and 5, loadedCount reaches 45 and hasMore
                // turns false. An empty page also stops paging.
                hasMore = count > 0 && loadedCount < totalCount;
                if (!hasMore && listView != null) {
                    listView.showEmpty();
                }
            }
        });
    }

    /** 没有数据 */
    protected void onEmptyData() {
        // Unlike onPageLoaded, this touches the list view directly and is not posted, so it must
        // be called on the UI thread.
        hasMore = false;
        if (listView != null) {
            listView.hideFooter();
        }
    }

    protected void setListVisible(boolean visible) {
        if (listView != null) {
            listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
