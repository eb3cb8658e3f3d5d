/*
 * Adds a recommended book to the shelf. It builds a chapter-pack request and a catalog from a
 * ClassifyBookBean, records a join-bookshelf event, and hands the catalog and request to
 * SerializedEpubTaskManager. One lazily created instance serves all callers.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.iReader.ui.activity.SelectBook.ClassifyBookBean;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;

public class ShelfRecBookHelper {

    private static final String SHELF_REC_BOOK_TAG = "shelf_rec_book";

    private static ShelfRecBookHelper sInstance;

    private ShelfRecBookHelper() {

    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static ShelfRecBookHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ShelfRecBookHelper();
        }
        return sInstance;
    }

    public void addToShelf(ClassifyBookBean classifyBookBean) {
        ChapPackFeeInfo chapPackFeeInfo = new ChapPackFeeInfo();
        chapPackFeeInfo.bookName = classifyBookBean.bookName;
        chapPackFeeInfo.bookId = classifyBookBean.bookId;
        chapPackFeeInfo.downloadURL = classifyBookBean.downloadUrl;
        // The request starts at chapter 1 with an end index of -1. The tracking event is sent
        // before the download task is started.
        chapPackFeeInfo.startIndex = 1;
        chapPackFeeInfo.endIndex = -1;
        BookCatalog catalog = new BookCatalog();
        catalog.bookId = classifyBookBean.bookId;
        catalog.bookType = classifyBookBean.bookType;
        SensorsDataHelper.trackJoinBookshelf(String.valueOf(classifyBookBean.bookId),false,null);
        SerializedEpubTaskManager.getInstance().startTask(catalog, 7, chapPackFeeInfo);
    }
}
