/*
 * Drives the cloud bookshelf screen by passing view requests to a CloudBookLoader and passing its
 * results back to the fragment. The screen shows three lists, selected by type 0, 1 and 2. Each
 * book or album request gets a handler stamped with a fresh id from the view's bookRequestId or
 * albumRequestId counter, and that handler returns the id with every result. Handlers hold the
 * presenter weakly and drop results once the presenter or its view is gone. The static
 * searchKeyword is set by searchBooks and reset by loadData, so every instance shares it.
 */
package com.torbedor.iReader.ui.presenter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.dj.cihuai.cloud2.CloudBookLoader;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.BaseBook;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 云书架的Presenter
 */
public class CloudPresenter extends FragmentPresenter<CloudFragment> {

    private CloudBookLoader cloudModel;
    public static volatile String searchKeyword; // 保存搜索关键词

    public CloudPresenter(CloudFragment view) {
        super(view);
        cloudModel = new CloudBookLoader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts a book sync and an album fetch as soon as the view exists, because both read
        // request counters from getView().
        loadBookList();
        refreshList(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cloudModel.release();
    }

    /**
     * 加载云书架数据
     * 
     * @param type 云书架类型, 0, 1 或 2
     * @param pageIndex 即将加载的页码
     */
    public void loadData(int type, int pageIndex) {
        // Returns before touching any state when the view is gone. Otherwise it clears the shared
        // keyword, so a paged load is no longer tied to the last search.
        if (getView() == null) {
            return;
        }
        searchKeyword = "";
        // Each type loads only once its source is ready: synced books for 0, fetched albums for 1,
        // loaded reservations for 2. Any other type value skips these checks and shows loading,
        // but the posted task then matches no case.
        if (type == 0) {
            if (!cloudModel.isSynced()) {
                return;
            }

        } else if (type == 1) {
            if (!cloudModel.isAlbumsReady()) {
                return;
            }

        } else if (type == 2) {
            if (!cloudModel.isReserveLoaded()) {
                return;
            }
        }
        getView().showLoading(type);
        // The actual load runs in a task posted to the view's handler, after showLoading has
        // already been called.
        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {
                mView.setCurrentType(type);
                switch (type) {
                    case 0:
                        BookQueryHandler bookHandler = new BookQueryHandler(CloudPresenter.this);
                        // Pre-incrementing the view's counter gives this request a new id; for
                        // example, 4 becomes 5, and the handler carries 5 back with its result.
                        bookHandler.requestId = ++getView().bookRequestId;
                        cloudModel.loadBookList(pageIndex, bookHandler);
                        break;
                    case 1:
                        ReserveQueryHandler reserveHandler = new ReserveQueryHandler(CloudPresenter.this);
                        reserveHandler.requestId = ++getView().albumRequestId;
                        cloudModel.loadAlbums(pageIndex, reserveHandler);
                        break;
                    case 2:
                        // Reservations are read from the loader in a further posted task and shown
                        // together with whether reservation loading has finished.
                        getView().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                getView().showReserve(cloudModel.getReserve(pageIndex), cloudModel.isReserveLoaded());
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 加载书籍列表
     * 
     */
    public void loadBookList() {
        BookQueryHandler bookHandler = new BookQueryHandler(CloudPresenter.this);
        bookHandler.requestId = ++getView().bookRequestId;
        cloudModel.syncBooks(this, bookHandler);
    }

    public void openBook(final BaseBook book) {
        cloudModel.checkExist(CloudPresenter.this, book);
    }

    /**
     * 刷新预约列表
     */
    public void refreshList(boolean isShow) {
        ReserveQueryHandler reserveHandler = new ReserveQueryHandler(CloudPresenter.this);
        reserveHandler.requestId = ++getView().albumRequestId;
        // Uses the album counter, so a result from an older album request carries a smaller id
        // than the latest one.
        cloudModel.fetchAlbums(CloudPresenter.this, reserveHandler, isShow);
    }

    /**
     * 进入听书界面
     * 
     * @param reqType
     * @param albumId
     */
    public void startClubPlayer(int reqType, int albumId) {
        Bundle b = new Bundle();
        b.putInt("reqType", reqType);
        b.putInt("albumId", albumId);
        b.putBoolean("isPlay", false);
        PluginRely.startActivityOrFragment(mView.getActivity(), "page://main/ClubPlayerActivity", b);
    }

    /**
     * 打开搜索页面
     * @param keyword
     */
    public void openSearch(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    public void cancelRequests() {
        cloudModel.fetchReserve(this);
    }

    /**
     * 搜索书籍
     * @param keyword
     */
	public void searchBooks(String keyword) {
        // The keyword is stored before the view check, so it is kept even when no view is present.
        searchKeyword = keyword;
        if(getView() != null) {
            // Only sources that are ready are searched. When both are ready, the book search runs
            // first and the current type ends at 1.
            if (cloudModel.isSynced()) {
                getView().setCurrentType(0);
                cloudModel.queryBooks(keyword, CloudPresenter.this, ++getView().bookRequestId, getView().getBookPageSize());
            }
            if(cloudModel.isAlbumsReady()) {
                getView().setCurrentType(1);
                cloudModel.searchAlbums(keyword, CloudPresenter.this, ++getView().albumRequestId, getView().getReservePageSize());
            }
        }
    }

    /**
     * @param book
     */
    public void reserveBook(CloudReserveBean.ReserveBook book) {
        cloudModel.removeBook(book);
    }

    /**
     * Forwards book results to showAlbums, each tagged with requestId: a cursor plus ids, a list
     * of cloud books, or a failure with no data.
     */
    private static class BookQueryHandler implements CloudBookLoader.BookQueryCallback {

        /**
         * Held weakly so that an unfinished load does not keep the presenter reachable.
         */
        private WeakReference<CloudPresenter> presenterRef;
        public int requestId;

        public BookQueryHandler(CloudPresenter bookBoxPresenter) {
            this.presenterRef = new WeakReference<>(bookBoxPresenter);
        }

        @Override
        public void onCursor(Cursor c, List<String> bookIds) {
            // Guards against a collected presenter or a detached view before touching the UI.
            if (null == presenterRef || null == presenterRef.get() || null == presenterRef.get().getView()) {
                return;
            }
            presenterRef.get().getView().showAlbums(c, bookIds, true, requestId);
        }

        @Override
        public void onSuccess(List<CloudBook> books) {
            if (null == presenterRef || null == presenterRef.get() || null == presenterRef.get().getView()) {
                return;
            }
            presenterRef.get().getView().showAlbums(null, books, true, requestId);
        }

        @Override
        public void onFail() {
            if (null == presenterRef || null == presenterRef.get() || null == presenterRef.get().getView()) {
                return;
            }
            presenterRef.get().getView().showAlbums(null, null, false, requestId);
        }
    }

    /**
     * Forwards album results to showReserveBooks; an empty result is reported with no list and a
     * false second argument.
     */
    private static class ReserveQueryHandler implements CloudBookLoader.ReserveCallback {

        private WeakReference<CloudPresenter> presenterRef;
        public int requestId;

        public ReserveQueryHandler(CloudPresenter bookBoxPresenter) {
            this.presenterRef = new WeakReference<>(bookBoxPresenter);
        }

        @Override
        public void onEmpty() {
            if (null == presenterRef || null == presenterRef.get() || null == presenterRef.get().getView()) {
                return;
            }
            presenterRef.get().getView().showReserveBooks(null, false, false, requestId);
        }

        @Override
        public void onLoaded(List<BaseBook> books, boolean isEnd) {
            if (null == presenterRef || null == presenterRef.get() || null == presenterRef.get().getView()) {
                return;
            }
            presenterRef.get().getView().showReserveBooks(books, true, isEnd, requestId);
        }
    }
}
