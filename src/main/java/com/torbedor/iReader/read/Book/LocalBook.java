package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * An ebk3 book on the device (createBook gives it for ".ebk3"); its chapters are cached one file
 * a chapter, so the static checks below work from the book's path alone.
 */
public class LocalBook extends Ebk3Book {

    protected LocalBook(String bookPath) {
        super(bookPath);
    }

    public boolean needDownloadChapter(int chapterIndex) {
        return needDownload(chapterIndex);
    }

    private static int bookIdOf(String bookPath) {
        BookItem item = bookPath == null ? null : DBAdapter.getInstance().queryBook(bookPath);
        return item == null ? 0 : item.mBookID;
    }

    /**
     * The chapter (one-based chapterId) of the book at bookPath is in the chapter cache.
     */
    public static boolean containsChapter(String bookPath, int chapterId) {
        return new File(PATH.getChapPathName(bookIdOf(bookPath), chapterId)).exists();
    }

    public static boolean isChapterNotCached(String bookPath, int chapterId) {
        return !containsChapter(bookPath, chapterId);
    }

    /**
     * The book file exists and the chapter to start at is cached.
     */
    public static boolean isBookReady(String bookPath, int startIndex) {
        return bookPath != null && new File(bookPath).exists() && containsChapter(bookPath, startIndex);
    }
}
