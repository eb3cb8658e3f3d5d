package com.torbedor.iReader.recommend.bean;

import java.util.List;

/**
 * The books recommended to a new user: {"targetUser":true,"title":"..","items":[{"bookId":"..","name":"..",...}]}.
 */
public class RecommendResult {

    /**
     * The user is a target of the recommendation guide; null when the server does not say.
     */
    public Boolean targetUser;
    public String title;
    public List<Item> items;

    public static class Item {
        public String bookId;
        public String name;
        public String author;
        public String cover;
        public String desc;
        public String tag;
    }
}
