package com.torbedor.iReader.message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled down near its end (PRELOAD_COUNT rows before
 * the last), unless a page is being loaded or there is none left.
 */
public class PreLoadRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public static final int PRELOAD_COUNT = 3;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final OnLoadMoreListener listener;
    private boolean loadingMore;
    private boolean noMore;

    public PreLoadRecyclerViewScrollListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public boolean isNoMore() {
        return noMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || loadingMore || noMore || listener == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        int count = manager.getItemCount();
        if (count > 0 && last >= count - 1 - PRELOAD_COUNT) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }
}
