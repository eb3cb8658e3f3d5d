/*
 * Recommendation list bound by fastjson: a title plus BookBean entries mapped from snake_case JSON
 * keys such as book_id, complete_state and reading_count.
 */
package com.dj.cihuai.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RecommendBookBean2 {
    @JSONField(name = "books")
    public List<BookBean> books;
    @JSONField(name = "title")
    public String title;

    /**
     * Prints the book count rather than the books. A null list counts as 0, so this never
     * dereferences a null books. The label reads RecommendBookBean.
     */
    @Override
    public String toString() {
        return "RecommendBookBean{" +
                "books.size()=" + (books == null ? 0 : books.size()) +
                ", title='" + title + '\'' +
                '}';
    }

    public static class BookBean {
        /**
         * bookId is the only numeric field, so fastjson has to turn book_id into an int. rating
         * and reading_count are declared as strings.
         */
        @JSONField(name = "book_id")
        public int bookId;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "cover")
        public String cover;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "rating")
        public String rating;
        @JSONField(name = "tag")
        public String tag;
        @JSONField(name = "complete_state")
        public String completeState;
        @JSONField(name = "reading_count")
        public String readingCount;
        @JSONField(name = "url")
        public String url;

        /**
         * Prints bookId under the label id and quotes every string field, so a null field shows as
         * 'null'.
         */
        @Override
        public String toString() {
            return "BookBean{" +
                    "id=" + bookId +
                    ", name='" + name + '\'' +
                    ", cover='" + cover + '\'' +
                    ", desc='" + desc + '\'' +
                    ", rating='" + rating + '\'' +
                    ", tag='" + tag + '\'' +
                    ", completeState='" + completeState + '\'' +
                    ", readingCount='" + readingCount + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
