/*
 * Paging state for the update-reminder list: the current page, the totals, and one growing list
 * that holds every loaded page's items in order.
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新提醒列表的分页数据。已加载的各页书目依次放在同一个列表中。
 */
public class SubscribeList {

    private int currentPage;
    private int total;
    private int totalPage;
    /**
     * Starts non-null and setBooks keeps it so, which lets getCount and the list getters skip null
     * checks.
     */
    private List<SubscribeItem> books = new ArrayList<SubscribeItem>();

    public int getPage() {
        return currentPage;
    }

    public void setPage(int page) {
        this.currentPage = page;
    }

    /**
     * Writes the same field as setPage, so either setter moves the page that getPage reports.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setBooks(List<SubscribeItem> books) {
        // A null argument becomes a fresh empty list rather than clearing the reference.
        this.books = books == null ? new ArrayList<SubscribeItem>() : books;
    }

    /**
     * 已加载的全部书目（可追加下一页）
     */
    public List<SubscribeItem> getItems() {
        return books;
    }

    /**
     * 列表显示的数据
     */
    public List<SubscribeItem> getList() {
        return books;
    }

    public int getCount() {
        return books.size();
    }

    /**
     * 书目状态整体改变后，列表停在已加载到的页
     */
    public void refreshPage(int page) {
        this.currentPage = page;
    }
}
