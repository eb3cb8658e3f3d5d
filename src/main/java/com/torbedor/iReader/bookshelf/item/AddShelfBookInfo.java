/*
 * Records a book's price at the moment it joined the shelf, together with the lowest price already
 * reminded and whether a drop tag may show, so later price checks have a baseline.
 */
package com.torbedor.iReader.bookshelf.item;

/**
 * 加入书架时记下的书价，用于之后判断是否降价。以 JSON 存在本地缓存文件里。
 */
public class AddShelfBookInfo {
    public int bookId;
    /** 加入书架时的价格 */
    public float price;
    public int feeUnit;
    public boolean isAsset;
    /** 记录时间（毫秒） */
    public long time;
    /** 已提醒过的最低价 */
    public float curPrice;
    /** 可以在书架上显示降价标记 */
    public boolean isCanShowRemindTag;

    public AddShelfBookInfo() {
    }

    /**
     * Delegates to update so both construction paths assign all seven fields in one place.
     */
    public AddShelfBookInfo(int bookId, float price, int feeUnit, boolean isAsset, long time, float curPrice, boolean isCanShowRemindTag) {
        update(bookId, price, feeUnit, isAsset, time, curPrice, isCanShowRemindTag);
    }

    public void update(int bookId, float price, int feeUnit, boolean isAsset, long time, float curPrice, boolean isCanShowRemindTag) {
        this.bookId = bookId;
        this.price = price;
        this.feeUnit = feeUnit;
        this.isAsset = isAsset;
        this.time = time;
        this.curPrice = curPrice;
        this.isCanShowRemindTag = isCanShowRemindTag;
    }
}
