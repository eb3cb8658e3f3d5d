package com.dj.cihuai.bean;

import com.dj.cihuai.model.RecommendData;

/**
 * What the shelf shows at its top when loaded: the recommendation's title and books.
 */
public class SignInfo extends RecommendData {

    /** The loaded recommendation as shelf info; null stays null. */
    public static SignInfo of(RecommendData data) {
        if (data == null) {
            return null;
        }
        if (data instanceof SignInfo) {
            return (SignInfo) data;
        }
        SignInfo info = new SignInfo();
        info.header = data.header;
        info.books = data.books;
        return info;
    }
}
