package com.torbedor.iReader.bookshelf.manager.recommend;

/**
 * 推荐给用户的一本书（退出时的推书弹窗）
 */
public class RecommendBook {
    public int bookId;
    public String bookName;
    public String author;
    public String coverUrl;
    /** 评分文案 */
    public String rating;
    public String description;
    /** 埋点用的条目 id */
    public String itemId;
    public Reward reward;

    /**
     * 读书奖励：type 1 金币，其它为现金（分）
     */
    public static class Reward {
        public int type;
        public int amount;
    }
}
