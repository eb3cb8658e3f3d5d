package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

/**
 * Update check of the magazines on the shelf: for each one the newest chapter list is downloaded
 * (ChapListUpdater), which brings its new issues.
 */
public class MagazineUpdater {

    private static final String TAG = "MagazineUpdater";
    /**
     * Book type of a magazine in the booklist table.
     */
    public static final int BOOK_TYPE_MAGAZINE = 10;
    /**
     * The chapter list address set by the server config; empty for the built-in one.
     */
    public static final String KEY_MAGAZINE_URL = "magazine_update_url";

    public static String getMagazineUrl() {
        return SPHelper.getInstance().getString(KEY_MAGAZINE_URL, "");
    }

    public static void setMagazineUrl(String url) {
        SPHelper.getInstance().setString(KEY_MAGAZINE_URL, url == null ? "" : url);
    }

    public void start(final UpdateBookQuery query) {
        if (query == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BookUpdateItem> items = query.queryUpdateBooks(BOOK_TYPE_MAGAZINE);
                if (items == null) {
                    return;
                }
                for (BookUpdateItem item : items) {
                    LOG.D(TAG, "update magazine " + item.mBookId + " " + item.mBookName);
                    new ChapListUpdater().download(item.mBookId, 0);
                }
            }
        }, "MagazineUpdater").start();
    }
}
