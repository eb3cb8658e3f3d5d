package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.bookshelf.item.ShelfBook;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 书架运营位里展示的书（每本只放一次）
 */
public class ShelfBannerManager {

    private final CopyOnWriteArrayList<ShelfBook> books = new CopyOnWriteArrayList<ShelfBook>();

    public void add(ShelfBook book) {
        if (book != null) {
            books.addIfAbsent(book);
        }
    }
}
