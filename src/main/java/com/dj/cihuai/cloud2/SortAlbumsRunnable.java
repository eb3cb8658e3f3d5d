/*
 * Runs on the loader's work thread. It copies the cached albums, keeping in mode 2 only those not
 * found in the local book database, sorts the copy with AlbumPinyinComparator, and posts it to the
 * main thread in a SortedAlbumsRunnable. Working on a copy leaves loader.albums in server order.
 */
package com.dj.cihuai.cloud2;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.BaseBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SortAlbumsRunnable implements Runnable {
    final CloudBookLoader loader;
    final int mode;
    final CloudBookLoader.ReserveCallback callback;

    SortAlbumsRunnable(CloudBookLoader loader, int mode, CloudBookLoader.ReserveCallback callback) {
        this.loader = loader;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<BaseBook> list = new ArrayList<>();
        // mode 2: only albums not yet on the shelf
        if (mode == 2) {
            // This makes one database lookup per album, off the main thread; a null id means the
            // album is not on the shelf.
            for (int i = 0; i < loader.albums.size(); i++) {
                Album album = loader.albums.get(i);
                if (DBAdapter.getInstance().queryBookID(album.id, album.type) == null) {
                    list.add(album);
                }
            }
        } else {
            list.addAll(loader.albums);
        }
        // Mode 0 gives newest first; any other mode gives pinyin order.
        Collections.sort(list, new AlbumPinyinComparator(this));
        loader.mainHandler.post(new SortedAlbumsRunnable(this, list));
    }
}
