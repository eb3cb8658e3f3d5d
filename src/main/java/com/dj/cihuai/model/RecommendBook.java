package com.dj.cihuai.model;

/**
 * A book the empty shelf recommends.
 */
public class RecommendBook {

    public int bookId;
    public String bookName;
    public String description;

    @Override
    public String toString() {
        return "RecommendBook{" + bookId + ", " + bookName + "}";
    }
}
