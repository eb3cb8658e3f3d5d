package com.torbedor.iReader.read.chapter;

import java.util.List;

/**
 * Books recommended at the end of a chapter (the server's list, parsed with Gson/fastjson).
 */
public class ChapterRecommendBean {

    public String title;
    public List<BookBean> books;

    public static class BookBean {
        public int bookId;
        public String name;
        public String cover;
        public String desc;
        /**
         * Score out of 10, e.g. "9.1"; empty when the book has none.
         */
        public String rating;
        public String tag;
        /**
         * "连载" or "完结".
         */
        public String completeState;
        public String readingCount;
        /**
         * Reasons the book is recommended, shown as tags.
         */
        public List<String> recommendTag;

        public int getHubRecReasonSize() {
            return recommendTag == null ? 0 : recommendTag.size();
        }
    }
}
