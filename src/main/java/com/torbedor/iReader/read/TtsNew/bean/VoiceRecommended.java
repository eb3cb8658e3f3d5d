/*
 * One page of algorithm recommendations: a section name and a list of books. Each book is a plain
 * record of id, name, type, link, cover and author. As a HolderBean it reports the
 * algorithm-recommend type, which PlayerRecyclerAdapter maps to its algorithm-recommend holder.
 */
package com.torbedor.iReader.read.TtsNew.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按算法推荐的书（一页），由服务器 JSON 解析而来
 */
public class VoiceRecommended extends HolderBean {

    private String sectionName;
    /**
     * Starts as an empty list, but setBooks stores whatever it is given, null included, so callers
     * of getBooks can still get null.
     */
    private List<Book> books = new ArrayList<>();

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    @Override
    public String getHolderType() {
        return TYPE_ALGORITHM_RECOMMEND;
    }

    /**
     * These are the rows of AlgorithmRecommendAdapter, which shows only bookName and author.
     */
    public static class Book {
        private int id;
        private String bookName;
        private int bookType;
        private String url;
        private String cover;
        private String author;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public int getBookType() {
            return bookType;
        }

        public void setBookType(int bookType) {
            this.bookType = bookType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }
    }
}
