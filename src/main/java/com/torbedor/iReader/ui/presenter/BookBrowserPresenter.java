package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.Fetcher.ReadFeeFetcher;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

/**
 * Presenter of the reading page: the fee and order information of the open book, and the pages
 * the menu opens (catalog, chapter download).
 */
public class BookBrowserPresenter extends FragmentPresenter<BookBrowserFragment> {

    /**
     * Orders of locked chapters, keyed by book id plus the one-based chapter number ("12345" + 3).
     */
    public static HashMap<String, ReadOrder> readOrders = new HashMap<>();
    /**
     * Orders fetched ahead for coming chapters, same keys; cleared after every unlock.
     */
    public static HashMap<String, ReadOrder> readOrderCache = new HashMap<>();

    /**
     * Fee unit of the last reward unlock: 20 a chapter, otherwise the whole book.
     */
    public int rewardFeeUnit;

    public BookBrowserPresenter(BookBrowserFragment view) {
        super(view);
    }

    public String getBookId() {
        return isViewAttached() ? getView().getBookId() : "";
    }

    public String getBookName() {
        return isViewAttached() ? getView().getBookName() : "";
    }

    /**
     * Asks the server for the fee information of the chapter (one-based chapterIndex) of an
     * online book; the book keeps it for its fee pages.
     */
    public void loadReadOrder(String bookId, int chapterIndex) {
        if (!isViewAttached() || bookId == null || "0".equals(bookId)) {
            return;
        }
        new ReadFeeFetcher().fetchReadFee(bookId, String.valueOf(chapterIndex), new ReadFeeFetcher.ReadFeeListener() {
            @Override
            public void onFeeInfo(com.torbedor.iReader.read.ui.bean.FeeInfo feeInfo) {
                if (isViewAttached()) {
                    AbstractBook book = getView().getBookForPresenter();
                    if (book != null) {
                        book.setReadBean(feeInfo);
                    }
                }
            }

            @Override
            public void onReadTask(com.torbedor.iReader.task.BookPushClaimer claimer) {
            }

            @Override
            public void onGoldTask(com.torbedor.iReader.task.gold.task.GoldPushTask goldTaskInfo) {
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Sends an unlock of the chapter with the order to the server; listener hears its answer
     * (code 0: unlocked).
     */
    public void requestUnlock(int chapterIndex, String orderId, int feeUnit, int goldType, OnHttpEventListener listener) {
        String url = URL.URL_CHAP_UNLOCK_STATUS + "?bookId=" + getBookId() + "&chapterId=" + chapterIndex
                + "&orderId=" + (orderId == null ? "" : orderId) + "&feeUnit=" + feeUnit + "&goldType=" + goldType;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        APP.showProgressDialog("");
        channel.getUrlString(URL.appendURLParam(url));
    }

    /**
     * The catalog of the open book.
     */
    public void openChapterList() {
        if (isViewAttached()) {
            getView().openChapterListFromMenu();
        }
    }

    /**
     * Chapter download of an online book; a local book is on the device already.
     */
    public void openChapterDownload() {
        APP.showToast("本书已在本地");
    }

    /**
     * An audio edition of the book started playing from the reading page.
     */
    public void onAudioPlay(BookBrowserAudioBean audioBean, boolean fromMenu) {
    }
}
