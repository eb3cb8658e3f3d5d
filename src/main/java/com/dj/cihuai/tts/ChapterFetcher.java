package com.dj.cihuai.tts;

import android.content.Context;
import android.os.Message;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.tools.LOG;

/**
 * Gets the chapters that reading aloud needs for online books: requests (and unlocks) a chapter,
 * prefetches the next ones, and keeps the listening catalog index.
 */
public abstract class ChapterFetcher {

    protected static final String TAG = "TTS_ChapterFetcher";
    private static final String SP_NAME = "tts_catalog_index";

    /**
     * Hears about one chapter request. onComplete: the chapter is there; onRetry: it became
     * available after an unlock or preload, so the content can be asked for again; onError: it
     * could not be had.
     */
    public interface FetchListener {
        void onError(int code, String errInfo, Object obj);

        void onRetry();

        void onComplete(int current, int maxChapter);

        default void onChapterReady(int bookId, int chapIndex) {
            onComplete(chapIndex, -1);
        }

        default void onChapterFail(int code, String message, Object extra) {
            onError(code, message, extra);
        }

        default void onPreloaded() {
            onRetry();
        }
    }

    protected AbstractBook book;
    protected Book_Property bookProperty;
    protected FetchListener listener;

    protected ChapterFetcher(AbstractBook book) {
        this.book = book;
        this.bookProperty = book == null ? null : book.getBookProperty();
    }

    /** The fetcher of the book's type: serialized books (24) get one, other books need none. */
    public static ChapterFetcher create(AbstractBook book) {
        if (book != null && book.getBookProperty() != null && book.getBookProperty().getBookType() == 24) {
            return new ChapterUnlocker(book);
        }
        return null;
    }

    /** Requests the chapter the fetcher is on again, reporting to the last listener. */
    public abstract void fetchCurrent();

    public abstract void fetchChapter(int bookId, int chapIndex, boolean isAutoLoad, FetchListener listener);

    /** Silently loads the chapters after chapIndex. */
    public abstract void prefetchNext(int bookId, int chapIndex);

    /**
     * Engine messages about chapter downloads: 111 and 90071 (done) let the content be asked for
     * again, 112 and 90072 (failed) report an error, 600 (chapter needed) fetches the current one.
     */
    public void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 111:
            case 90071:
                if (listener != null) {
                    listener.onRetry();
                }
                break;
            case 112:
            case 90072:
                if (listener != null) {
                    listener.onError(msg.what, null, msg.obj);
                }
                break;
            case 600:
                fetchCurrent();
                break;
            default:
                break;
        }
    }

    /** Checks the fee state of the book by requesting the current chapter, which unlocks it if needed. */
    public void checkBookFee(int bookId, String bookName) {
        LOG.D(TAG, "checkBookFee " + bookId + " " + bookName);
        fetchCurrent();
    }

    /** Keeps the (one-based) catalog index that listening reached in this book. */
    public void saveCatalogIndex(int bookId, int index) {
        APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putInt(String.valueOf(bookId), index).apply();
    }
}
