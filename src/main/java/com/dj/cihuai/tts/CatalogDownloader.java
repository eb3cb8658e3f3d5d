/*
 * Loads a book's chapter list for text-to-speech and hands it to the subclass's fillCatalog, which
 * writes it into the native core. create chooses a subclass by book type, 10 or 24, and returns
 * null for any other type or a missing book or property. When the book cannot return the list at
 * once, it later posts status messages to liveData. chapterObserver then fetches the list again
 * and reports success, or reports failure, to whichever callback is stored at that time.
 */
package com.dj.cihuai.tts;

import androidx.lifecycle.Observer;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;

import java.util.ArrayList;
import java.util.List;

public abstract class CatalogDownloader {

    protected final String tag = "TTS_CatalogDownload";
    protected AbstractBook book;
    protected core bookCore;
    protected CatalogCallback callback;
    protected Book_Property bookProperty;
    protected MsgLiveData<ArrayList<ChapterItem>> liveData;

    public interface CatalogCallback {
        void onPrepared(List<ChapterItem> chapterItems);

        void onFail(int errorCode, String errorMessage);

        void onSuccess(List<ChapterItem> chapterItems);
    }

    protected CatalogDownloader(AbstractBook book) {
        this.book = book;
        this.bookProperty = book.getBookProperty();
        this.bookCore = book.getCore();
        this.liveData = new MsgLiveData<>();
        // chapterObserver is a field initializer, which runs before this constructor body, so it
        // is already set when registered; observeForever keeps it registered without a lifecycle
        // owner.
        liveData.observeForever(chapterObserver);
    }

    Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>> chapterObserver = new Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>>() {
        @Override
        public void onChanged(MsgLiveData.Msg<ArrayList<ChapterItem>> resource) {
            // 3: loading failed, 1: the catalog can be read now
            switch (resource.status) {
                case 3:
                    if (callback != null) {
                        callback.onFail(0, resource.message);
                    }
                    break;
                case 1:
                    fetchCatalog();
                    break;
            }
        }
    };

    public static CatalogDownloader create(AbstractBook book) {
        if (book != null && book.getBookProperty() != null && book.getBookProperty().getBookType() == 10) {
            return new EbkCatalogDownloader(book);
        } else if (book != null && book.getBookProperty() != null && book.getBookProperty().getBookType() == 24) {
            return new SerializedCatalogDownloader(book);
        }

        return null;
    }

    /**
     * Returns true when the list was ready and has been filled; the stored callback is then
     * replaced with one that does nothing, so later messages reach no caller. It returns false and
     * keeps catalogCallback when the list will arrive later.
     */
    public boolean requestCatalog(CatalogCallback catalogCallback) {
        ArrayList<ChapterItem> catalogItems = book.getChapterList(false, liveData);
        if (catalogItems != null) {
            fillCatalog(catalogItems);
            callback = new CatalogCallback() {
                @Override
                public void onPrepared(List<ChapterItem> chapterItems) {
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }

                @Override
                public void onSuccess(List<ChapterItem> chapterItems) {
                    onPrepared(chapterItems);
                }
            };

            return true;
        } else {
            callback = catalogCallback;
            return false;
        }
    }

    protected void fetchCatalog() {
        // A new, unobserved MsgLiveData is passed, so any status this call posts does not reach
        // chapterObserver.
        ArrayList<ChapterItem> catalogItems = book.getChapterList(false, new MsgLiveData<>());
        if (catalogItems != null) {
            fillCatalog(catalogItems);
            if (callback != null) {
                callback.onSuccess(catalogItems);
            }
        } else {
            if (callback != null) {
                callback.onFail(0, "");
            }
        }
    }

    /**
     * This may return null while the list is still loading; in that case the result later reaches
     * catalogCallback through chapterObserver, and this path does not fill the catalog.
     */
    public List<ChapterItem> getCatalog(CatalogCallback catalogCallback) {
        callback = catalogCallback;
        return book.getChapterList(false, liveData);
    }

    /**
     * Returns whether the list was written into the core; the callers here ignore the result.
     */
    protected abstract boolean fillCatalog(List<ChapterItem> list);
}
