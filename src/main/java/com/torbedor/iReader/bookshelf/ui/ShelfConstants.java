/*
 * Shared numeric and string constants for the shelf adapters, views and event data.
 */
package com.torbedor.iReader.bookshelf.ui;

public class ShelfConstants {

    public static final int NO_SELECTION       = -1;

    public static final int SORT_NONE          = -1;
    public static final int SORT_BY_NAME       = 1;
    public static final int SORT_BY_TIME       = 2;

    public static final int VIEW_LIST          = 5;
    public static final int VIEW_GRID          = 4;
    public static final int VIEW_FOLDER        = 3;

    public static final int MODE_NORMAL        = 1;

    public static final int DEFAULT_COVER_LEVEL = 5;

    public static final int MAX_ITEMS          = 50000;

    public static final int REFRESH_INTERVAL   = 2;

    public static final String EVENT_ITEM_CREATE = "bookshelfItemCreate";

    public static final float DIM_ALPHA_RATIO  = 0.2f;

    public static final int PAGE_SIZE          = 10000;
    public static final int FOLDER_ID_OFFSET   = 100000000;
    public static final int FOLDER_ID_MASK     = 1000000;
    /**
     * Bounds the preview loop in CategoryFolderAdapter, whose switch only draws cover slots 0 to
     * 3.
     */
    public static final int MAX_FOLDER_PREVIEW = 4;
    public static final int MAX_LEVEL          = 6;
    /**
     * ShelfFolderAdapter starts its highlighted index here. No list position can equal it, so no
     * cell is hidden at first.
     */
    public static final int NO_POSITION        = -100;
    public static final int MAX_COVER_LINES    = 3;
    public static final int SPAN_COUNT         = 7;
    /**
     * Passed as the page name when ShelfFolderAdapter attaches event data to each book.
     */
    public static final String SHELF_TITLE     = "书架";
    // 全部书籍
    public static final String ALL_BOOKS_TITLE = "全部图书";
    // 全部分类
    public static final String ALL_CATEGORIES_TITLE = "全部分类";
}
