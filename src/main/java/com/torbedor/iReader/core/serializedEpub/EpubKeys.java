package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * Keys of the serialized EPUB jobs in EpubTaskManager: the whole-book (pack) job and the chapter
 * range job of a book.
 */
public class EpubKeys {

    private static final String PACK_PREFIX = "epub_pack_";
    private static final String CHAP_PREFIX = "epub_chap_";

    public static String getPackTaskKey(String bookId) {
        return PACK_PREFIX + bookId;
    }

    public static String getChapTaskKey(String bookId) {
        return CHAP_PREFIX + bookId;
    }

    /** the book's own (pack) job */
    public static String getBookKey(String bookId) {
        return getPackTaskKey(bookId);
    }

    /** the book's chapter range job */
    public static String getChapterKey(String bookId) {
        return getChapTaskKey(bookId);
    }

    /**
     * The book's public resource is on disk under its version (res_<version>), which it gets
     * once the downloaded res_0 has been renamed.
     */
    public static boolean isResourceReady(int bookId) {
        File dir = new File(PATH.getSerializedEpubBookDir(bookId));
        String[] names = dir.list();
        if (names == null) {
            return false;
        }
        String downloading = new File(PATH.getSerializedEpubResPathName(bookId, 0)).getName();
        String postfix = downloading.substring(downloading.lastIndexOf('.'));
        for (String name : names) {
            if (name.startsWith("res_") && name.endsWith(postfix) && !name.equals(downloading)) {
                return true;
            }
        }
        return false;
    }
}
