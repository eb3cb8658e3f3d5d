package com.torbedor.iReader.cartoon;

/**
 * 一本漫画在某个屏幕方向上的打开方式（表 openmode）：
 * 写入时 lastPageIndex 存为 opentype、pageCount 存为 readtype；读出时分别填到 openType、readType
 */
public class CartoonOpenType {
    public String bookId;
    /** 1 竖屏，2 横屏 */
    public int orientation;
    public int openType;
    public int screenType;
    public int readType;
    public int lastPageIndex;
    public int pageCount;
}
