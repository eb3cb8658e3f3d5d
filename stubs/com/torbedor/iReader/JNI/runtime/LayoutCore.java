// Stand-in for the native reading engine: the engine the reader page lays out and draws with.
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.ui.JNIAdItem;

import java.io.File;
import java.util.HashMap;

public class LayoutCore extends UICore {

    /** 翻页方式：3 为上下滚动 */
    public static final int EFFECT_SCROLL = 3;

    public boolean mIsAutoScrolling;

    private boolean fineBook;
    private int effectMode;
    /** 各章章尾条目，首次停在章末页时向回调要 */
    private final HashMap<Integer, JNIAdItem[]> chapterEndItems = new HashMap<>();

    /** 不打开书，读出文件的属性；本引擎只认 txt，其他返回 null */
    public static Book_Property getFileBookProperty(String fileName) {
        if (!isTxt(fileName) || !new File(fileName).isFile()) {
            return null;
        }
        return new Book_Property(new BookInfo(1, nameOf(fileName), "", 0));
    }

    public Book_Property getBookProperty() {
        if (bookInfo == null) {
            return null;
        }
        Book_Property property = new Book_Property(bookInfo);
        property.isFineBookNotFromEbk = fineBook;
        return property;
    }

    public void setFineBook(boolean fineBook) {
        this.fineBook = fineBook;
    }

    @Override
    public int openBook(String path, String drmTokenPath) {
        chapterEndItems.clear();
        return super.openBook(path, drmTokenPath);
    }

    /** 当前页上的章尾条目：只有章末页有 */
    public JNIAdItem[] getCurtPageAdList() {
        if (!isLastPageOfChapter() || patchLoadCallback == null) {
            return null;
        }
        if (!chapterEndItems.containsKey(chapIndex)) {
            chapterEndItems.put(chapIndex, patchLoadCallback.loadChapterFooterAdItem(chapIndex));
        }
        return chapterEndItems.get(chapIndex);
    }

    /** 章节下载完成：重新要章尾条目并重画 */
    public void notifyDownLoadChapFinish(boolean relayout) {
        chapterEndItems.clear();
        onRefreshPage(relayout);
    }

    /** 页眉页脚（章名、进度）随页面一起画 */
    public void onRefreshInfobar() {
        notifyPageChanged();
    }

    public void onStopAutoScroll() {
        mIsAutoScrolling = false;
    }

    public void setEffectMode(int mode) {
        effectMode = mode;
    }

    public int getcurrentEffectMode() {
        return effectMode;
    }

    /** 本引擎只排单页 */
    public boolean isTwoPage() {
        return false;
    }

    /** 文字页都能写想法 */
    public boolean isCurtPageSupportWriteIdea() {
        return isBookOpened();
    }
}
