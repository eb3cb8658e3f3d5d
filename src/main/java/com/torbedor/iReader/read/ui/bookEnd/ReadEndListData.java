package com.torbedor.iReader.read.ui.bookEnd;

import java.util.List;

/**
 * The book list recommended at the end of a book, as the server sends it (the body of the
 * response, mapped by fastjson).
 */
public class ReadEndListData {

    /** The body: one section, and the url that fetches the next batch ("换一换"). */
    public static class SectionModule {
        public String exchangeUrl;
        public Section section;

        /** There is a section with at least one book. */
        public boolean hasValidData() {
            return section != null && section.books != null && !section.books.isEmpty();
        }
    }

    public static class Section {
        public String requestId;
        public String recInfo;
        public List<SectionBook> books;
    }

    public static class SectionBook {
        public String id;
        public String name;
        public String url;
    }
}
