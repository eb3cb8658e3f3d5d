package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

/**
 * Chapter end slot: a red envelope of coins (or cash) for the red envelope task of the book.
 */
public class ChapterCoinRedEnvelopeAd extends JNIAdItem {

    private final RedEnvelopesTask task;
    private final int bookId;

    public ChapterCoinRedEnvelopeAd(RedEnvelopesTask task, int bookId) {
        this.task = task;
        this.bookId = bookId;
        // adId and adRect are fields inherited from JNIAdItem.
        adId = 1033;
        // The slot spans the full display width and is 150 dp tall.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(150));
    }

    public RedEnvelopesTask getTask() {
        return task;
    }

    public int getBookId() {
        return bookId;
    }
}
