/*
 * Plain data holder that ShelfAlbumCarousel fills in place with the albums shown on the shelf
 * carousel.
 */
package com.torbedor.iReader.bookshelf.bean;

public class AlbumDisplayInfo {
    public String albumId;
    public String albumName;
    /**
     * 合集封面
     */
    public String picUrl;
    /**
     * 下一个合集的封面
     */
    public String thumbUrl;
    public String subtitle;
    public String category;
}
