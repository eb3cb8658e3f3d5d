/*
 * Receives the result of the sync started by syncBooks, stores any returned books, and hands the
 * outcome to the main thread. Both paths set canSync back to true, so syncBooks can start again,
 * and then count the books stored locally. After success that count goes to SyncSuccessRunnable;
 * after an error it goes to SyncFailRunnable.
 */
package com.dj.cihuai.cloud2;

import com.dj.cihuai.cloudsync.CloudBookRepository;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.ListCallback;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import java.util.List;

class SyncCallback implements ListCallback<CloudBook> {
    final CloudBookLoader loader;
    final CloudPresenter presenter;
    final CloudBookLoader.BookQueryCallback callback;

    SyncCallback(CloudBookLoader loader, CloudPresenter presenter,
                 CloudBookLoader.BookQueryCallback callback) {
        this.loader = loader;
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int type, List<CloudBook> result, int size, int page) {
        loader.canSync = true;
        // Books are saved and the folder recorded only when something came back, so an empty
        // result keeps the earlier path and, with it, the next sync's incremental time.
        if (result != null && result.size() > 0) {
            CloudBookRepository.getInstance().saveBooks(result);
            SPHelper.getInstance().setString("key_last_sync_cloud_path", PATH.getBookDir());
        }
        // Counted after saving, so the count includes the books just stored.
        int bookCount = CloudBookRepository.getInstance().countBooks();
        loader.mainHandler.post(new SyncSuccessRunnable(this, bookCount));
    }

    @Override
    public void onError(String message) {
        loader.canSync = true;
        int bookCount = CloudBookRepository.getInstance().countBooks();
        loader.mainHandler.post(new SyncFailRunnable(this, bookCount));
    }
}
