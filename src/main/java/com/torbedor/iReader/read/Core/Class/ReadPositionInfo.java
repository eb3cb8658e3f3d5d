package com.torbedor.iReader.read.Core.Class;

/**
 * Where a web-page book (chm) was last read: the page url and the scroll offsets in it.
 */
public class ReadPositionInfo {

    public String url;
    public float offsetX;
    public float offsetY;
}
