/*
 * One book in a price-drop reminder, combining server price data with the locally computed drop
 * and the time it joined the shelf.
 */
package com.torbedor.iReader.bookshelf.item;

/**
 * 降价提醒里的一本书：服务端返回的价格信息，加上本地算出的降价金额与加入书架时间。
 * 按 bookId 排序，便于比较两次提醒的书是否相同。
 */
public class PriceRemindBook implements Comparable<PriceRemindBook> {
    public int bookId;
    public String bookName;
    public int bookType;
    public String pic;
    public boolean isAsset;
    public int feeUnit;
    public String author;
    public String buyStr;
    public String readStr;
    public float price;
    public String url;
    /** 比加入书架时便宜的金额，-1 表示价格已回升 */
    public float remindPrice;
    public long add2ShelfTime;

    @Override
    public int compareTo(PriceRemindBook other) {
        // A null other compares as id 0, so any positive bookId sorts after it instead of
        // throwing.
        return Integer.compare(bookId, other == null ? 0 : other.bookId);
    }
}
