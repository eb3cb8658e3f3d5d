package com.torbedor.iReader.read.chap;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Chapter list side of the serialized epub books: the unlock status of their chapters, as the
 * server answers it (URL_CHAP_UNLOCK_STATUS), kept per book until the chapter list takes it.
 */
public class SerializedEpubChapterListXML {

    /**
     * Told when an unlock status arrives; one listener (the open chapter list).
     */
    public static volatile OnChapterGetCallback mChapterCallback;

    private static final SparseArray<ChapterUnlockResponse> sUnlockResponses = new SparseArray<>();

    /**
     * Keeps the status for the book and tells the waiting chapter list.
     */
    public static void setUnlockResponse(int bookId, ChapterUnlockResponse response) {
        synchronized (sUnlockResponses) {
            sUnlockResponses.put(bookId, response);
        }
        OnChapterGetCallback callback = mChapterCallback;
        if (callback != null) {
            callback.onChapterGet(response);
        }
    }

    /**
     * @return the kept status of the book (then dropped), or null
     */
    public static ChapterUnlockResponse getAndClearUnlockResponse(int bookId) {
        synchronized (sUnlockResponses) {
            ChapterUnlockResponse response = sUnlockResponses.get(bookId);
            sUnlockResponses.remove(bookId);
            return response;
        }
    }

    /**
     * {"code":0,"msg":"","body":{"bookId":1,"unlockedChapters":[1,2]}}; code 0 is success, 40004
     * means the server does not know the book.
     */
    public static class ChapterUnlockResponse {

        public static final int CODE_SUCCESS = 0;
        public static final int CODE_BOOK_NOT_FOUND = 40004;

        public int code = -1;
        public String msg;
        public Body body;

        public static class Body {
            public int bookId;
            @SerializedName("unlockedChapters")
            public int[] unlockedChapters;
        }

        private transient Set<Integer> unlockedSet;

        public boolean isSuccess() {
            return code == CODE_SUCCESS;
        }

        public boolean isBookNotFound() {
            return code == CODE_BOOK_NOT_FOUND;
        }

        /**
         * @param chapterId the chapter's id (1-based index)
         */
        public synchronized boolean isChapterUnlocked(int chapterId) {
            if (body == null || body.unlockedChapters == null) {
                return false;
            }
            if (unlockedSet == null) {
                unlockedSet = new HashSet<>();
                for (int id : body.unlockedChapters) {
                    unlockedSet.add(id);
                }
            }
            return unlockedSet.contains(chapterId);
        }

        @Override
        public String toString() {
            return "ChapterUnlockResponse{code=" + code + ", msg=" + msg
                    + (body == null ? "" : ", bookId=" + body.bookId + ", unlocked=" + Arrays.toString(body.unlockedChapters)) + "}";
        }
    }
}
