/*
 * Runs on its own thread to register each album that is selected and not yet on the shelf, passing
 * its id, name and author to ChapterCountHelper.update. All of these updates happen inside one
 * DBAdapter transaction. The optional listener receives state 0 before the work, 1 if cancel() is
 * seen, and 2 after the transaction has ended normally.
 */
package com.dj.cihuai.cloudsync;

import com.dj.cihuai.related.ChapterCountHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.Album;

import java.util.HashMap;
import java.util.List;

public class AlbumShelfAddThread extends Thread
{
    private boolean                cancelled = false;
    protected List<Album>      albums;
    private CloudFragment.ShelfAddListener callback  = null;

    public AlbumShelfAddThread(CloudFragment.ShelfAddListener call, List<Album> albums)
    {
        this.callback = call;
        this.albums = albums;
        cancelled = false;
    }

    /**
     * The flag is only checked before each album, so an album that is already being registered
     * still finishes.
     */
    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public void run()
    {
        super.run();
        // states: 0 started, 1 cancelled, 2 finished
        if (callback != null)
            callback.onStateChange(0);
        try {
            DBAdapter.getInstance().beginTransaction();
            // A null list counts as empty: the empty transaction is still marked successful and
            // state 2 is still reported.
            int size = albums == null ? 0 : albums.size();
            for (int i = 0; i < size; i++) {
                if (cancelled) {
                    if (callback != null) {
                        callback.onStateChange(1);
                    }
                    // Returning here skips setTransactionSuccessful, while the finally block still
                    // ends the transaction; state 2 is not sent after state 1.
                    return;
                }
                Album book = albums.get(i);
                if (book.mSelect && !book.mIsInBookShelf) {
                    HashMap<String, String> albumInfo = new HashMap<>();
                    albumInfo.put("albumId", String.valueOf(book.id));
                    albumInfo.put("albumName", book.name);
                    albumInfo.put("player", book.author);
                    ChapterCountHelper.update(book.type, albumInfo);
                }
            }
            // Reached only when every album was visited without a cancel or an exception.
            DBAdapter.getInstance().setTransactionSuccessful();
        } finally {
            DBAdapter.getInstance().endTransaction();
        }
        if (callback != null)
            callback.onStateChange(2);
    }

}
