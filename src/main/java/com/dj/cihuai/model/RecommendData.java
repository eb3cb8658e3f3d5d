package com.dj.cihuai.model;

import java.util.ArrayList;

/**
 * The shelf recommendation: its header and books, as the server's body gives them.
 */
public class RecommendData {

    public RecommendHeader header;
    public ArrayList<RecommendBook> books;

    @Override
    public String toString() {
        return "RecommendData{" + header + ", " + books + "}";
    }
}
