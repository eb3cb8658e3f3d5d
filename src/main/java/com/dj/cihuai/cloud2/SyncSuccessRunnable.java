/*
 * Handles a finished sync on the main thread: it marks the loader as synced, refreshes what the
 * fragment shows, and may show a tip toast. While the fragment is searching, the search is rerun
 * through queryBooks; with no stored books, onCursor gets nulls; otherwise the current book type
 * is loaded through loadBookList. When the presenter has no view, synced is the only thing that
 * changes.
 */
package com.dj.cihuai.cloud2;

import android.text.TextUtils;

import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

class SyncSuccessRunnable implements Runnable {
    final SyncCallback syncCallback;
    final int count;

    SyncSuccessRunnable(SyncCallback syncCallback, int count) {
        this.syncCallback = syncCallback;
        this.count = count;
    }

    @Override
    public void run() {
        // Set before the loads below, so their empty results go to onSuccess rather than onFail.
        syncCallback.loader.synced = true;
        if (syncCallback.presenter != null && syncCallback.presenter.getView() != null) {
            if (((CloudFragment) syncCallback.presenter.getView()).isSearching()) {
                syncCallback.loader.queryBooks(CloudPresenter.searchKeyword,
                        syncCallback.presenter,
                        ((CloudFragment) syncCallback.presenter.getView()).bookRequestId,
                        ((CloudFragment) syncCallback.presenter.getView()).getBookType());
            } else if (count == 0) {
                syncCallback.callback.onCursor(null, null);
            } else {
                syncCallback.loader.loadBookList(((CloudFragment) syncCallback.presenter.getView()).getBookType(),
                        syncCallback.callback);
            }
            // The tip text comes from preferences, and an event is recorded only when a tip is
            // actually shown; that event opens the window that shouldShowResumeTip checks.
            if (syncCallback.loader.shouldShowResumeTip()) {
                String tip = SPHelper.getInstance().getString("cloud_resume_tip", null);
                if (!TextUtils.isEmpty(tip)) {
                    PluginRely.showToast(tip);
                    CommonDBAdapter.getInstance().insertEvent("cloud_resume_tip");
                }
            }
        }
    }
}
