/*
 * Applies a code 0 album reply on the main thread. It marks albums as ready, replaces or extends
 * the loader's album list, and records whether more pages may exist. It then either reruns the
 * fragment's current album search or sorts and delivers the albums through loadAlbums. When the
 * presenter has no view, albumsReady is the only thing that changes.
 */
package com.dj.cihuai.cloud2;

import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import java.util.List;

class ReserveListRunnable implements Runnable {
    final ReserveHttpListener listener;
    final List list;

    ReserveListRunnable(ReserveHttpListener listener, List list) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void run() {
        // Set before the view check, so a reply that arrives after the view has gone still lets
        // loadAlbums answer onLoaded instead of onEmpty.
        listener.loader.albumsReady = true;
        if (listener.presenter != null && listener.presenter.getView() != null) {
            if (!listener.loadMore) {
                listener.loader.albums = list;
                listener.loader.page = 1;
            } else {
                // A load-more reply with no earlier list is dropped, and page grows only when a
                // page is actually appended; for example, page 1 becomes 2 after the first
                // non-null extra page.
                if (listener.loader.albums != null) {
                    if (list != null) {
                        listener.loader.albums.addAll(list);
                        listener.loader.page++;
                    }
                }
            }
            // Follows this reply only, so an empty or null extra page sets hasMore to false.
            listener.loader.hasMore = list != null && list.size() > 0;
            if (((CloudFragment) listener.presenter.getView()).isSearching()) {
                listener.loader.searchAlbums(CloudPresenter.searchKeyword, listener.presenter,
                        ((CloudFragment) listener.presenter.getView()).albumRequestId, ((CloudFragment) listener.presenter.getView()).getAlbumMode());
            } else if (listener.loader.albums != null && listener.loader.albums.size() > 0) {
                listener.loader.loadAlbums(((CloudFragment) listener.presenter.getView()).albumTab, listener.callback);
            } else {
                // With no albums at all, this reports a load with nothing in it and no more pages.
                listener.callback.onLoaded(null, false);
            }
        }
    }
}
