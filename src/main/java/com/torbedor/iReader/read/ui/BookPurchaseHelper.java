package com.torbedor.iReader.read.ui;

import android.app.Activity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.tools.LOG;

/**
 * Buys a DRM epub book as a whole (bookUrl "iReaderEpub://book?bookid=..."). No payment channel
 * is installed, so a purchase answers unpaid: the reader is told and the book stays locked.
 */
public class BookPurchaseHelper {

    private static final String TAG = "BookPurchaseHelper";

    /**
     * @return whether the book is paid now; always false
     */
    public boolean purchase(Activity activity, AbstractBook book, String bookUrl) {
        LOG.I(TAG, "purchase unpaid: " + bookUrl);
        if (activity != null && !activity.isFinishing()) {
            APP.showToast("购买未完成，本书仍未购买");
        }
        return false;
    }
}
