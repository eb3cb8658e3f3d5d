package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Gets chapters ready for reading or listening. The base class serves books whose text is on the
 * device (every chapter is ready at once); books sold by chapter extend it to download and unlock.
 * fetch() asks the server for a reward unlock of a chapter; only a server answer of code 0 counts
 * as unlocked.
 */
public class ChapterFetcher {

    /**
     * How fetching a chapter went.
     */
    public interface FetchListener {
        void onError(int code, String errInfo, Object extra);

        void onRetry();

        /** The chapter current is ready; maxChapter is the chapter count (-1 if unknown). */
        void onComplete(int current, int maxChapter);

        /** Unlocking fetchers report a ready chapter this way. */
        default void onChapterReady(int bookId, int chapIndex) {
            onComplete(chapIndex, -1);
        }

        default void onChapterFail(int code, String errInfo, Object extra) {
            onError(code, errInfo, extra);
        }

        /** A chapter was fetched ahead of time. */
        default void onPreloaded() {
        }
    }

    /**
     * Result of a reward unlock (fetch).
     */
    public interface FetchCallback {
        void onRewardFailed();

        void onRewardSuccess(Object result);
    }

    protected AbstractBook book;
    protected Book_Property bookProperty;
    protected FetchListener listener;

    public ChapterFetcher() {
    }

    public ChapterFetcher(AbstractBook book) {
        this.book = book;
        this.bookProperty = book == null ? null : book.getBookProperty();
    }

    /**
     * The fetcher for the book.
     */
    public static ChapterFetcher create(AbstractBook book) {
        return new ChapterFetcher(book);
    }

    /**
     * Gets the chapter (zero-based chapIndex) ready; a book on the device has it already.
     */
    public void fetchChapter(int bookId, int chapIndex, boolean isAutoLoad, FetchListener listener) {
        this.listener = listener;
        if (listener != null && !isAutoLoad) {
            listener.onComplete(chapIndex, chapterCount());
        }
    }

    /**
     * Fetches the current chapter again, for the listener of the last fetchChapter.
     */
    public void fetchCurrent() {
        if (listener != null && book != null) {
            listener.onComplete(book.getChapterIndex(), chapterCount());
        }
    }

    private int chapterCount() {
        return book == null || book.getCore() == null ? -1 : book.getCore().getCatalogCount();
    }

    /**
     * Chapters after chapIndex are read ahead; nothing to do for a book on the device.
     */
    public void prefetchNext(int bookId, int chapIndex) {
    }

    /**
     * Query of a reward unlock: book (or comic) id, resource id, one-based chapter, start and fee
     * unit (20 a chapter).
     */
    public static String buildParams(String bookId, Object resourceId, int chapterId, int start, int feeUnit) {
        return "bookId=" + bookId + "&resourceId=" + resourceId + "&chapterId=" + chapterId + "&start=" + start
                + "&feeUnit=" + feeUnit + "&usr=" + Account.getInstance().getUserName();
    }

    /**
     * Asks the server to unlock by reward; callback hears success only for code 0.
     */
    public void fetch(String params, final FetchCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object data) {
                if (what == 0) {
                    if (callback != null) {
                        callback.onRewardFailed();
                    }
                } else if (what == 5) {
                    JSONObject json = null;
                    try {
                        json = STR.isEmptyNull((String) data) ? null : new JSONObject((String) data);
                    } catch (Exception e) {
                        json = null;
                    }
                    if (callback == null) {
                        return;
                    }
                    if (json != null && json.optInt("code", -1) == 0) {
                        callback.onRewardSuccess(json.optJSONObject("body"));
                    } else {
                        callback.onRewardFailed();
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CHAP_UNLOCK_STATUS + "?" + params));
    }
}
