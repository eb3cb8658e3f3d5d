/*
 * Response holder for the price-reminder call: a message and its book list.
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.List;

/**
 * 降价提醒接口返回的书单
 */
public class PriceRemindList {
    public String msg;
    public List<PriceRemindBook> bookLists;
}
