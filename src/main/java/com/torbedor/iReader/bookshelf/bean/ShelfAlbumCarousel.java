/*
 * Rotates through a list of shelf albums and writes the current one into a single reused
 * AlbumDisplayInfo, using the next album's picture as the thumbnail. setAlbums resets the
 * rotation, and getDisplayInfo advances it one step on each call. getCachedDisplayInfo returns the
 * last result without advancing.
 */
package com.torbedor.iReader.bookshelf.bean;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

import java.util.ArrayList;

public class ShelfAlbumCarousel {

    public ArrayList<IMultiData> albums = new ArrayList<>();
    private int currentIndex;

    private AlbumDisplayInfo displayInfo = new AlbumDisplayInfo();

    /**
     * Each entry is cast to ShelfAlbum. With three albums, successive calls show the pairs (0,1)
     * and then (1,2); index 2 then reaches size-1, resets to 0, and shows (0,1) again. With one
     * album, that album is both main and thumbnail, and with none the previous values stay.
     */
    private void fillDisplayInfo() {
        int size = albums.size();
        if (albums != null && size > 0) {
            // 单独处理只有一张专辑的情况
            if (size == 1) {
                ShelfAlbum album_1 = (ShelfAlbum) albums.get(0);
                displayInfo.albumId = album_1.id;
                displayInfo.albumName = album_1.name;
                displayInfo.picUrl = album_1.pic;
                displayInfo.subtitle = album_1.ext.prefix + album_1.ext.suffix;
                displayInfo.thumbUrl = album_1.pic;
                displayInfo.category = album_1.category;
                return;
            }

            // 轮播到最后一项时回到开头
            if (currentIndex >= albums.size() - 1) {
                currentIndex = 0;
            }

            for (int i = currentIndex; i < currentIndex + 2; i++) {
                ShelfAlbum album = (ShelfAlbum) albums.get(i);
                if (i == currentIndex) {
                    displayInfo.albumId = album.id;
                    displayInfo.albumName = album.name;
                    displayInfo.picUrl = album.pic;
                    displayInfo.subtitle = album.ext.prefix + album.ext.suffix;
                    displayInfo.category = album.category;
                } else if (i == currentIndex + 1) {
                    displayInfo.thumbUrl = album.pic;
                }
            }

            currentIndex += 1;
        }
    }

    public void setAlbums(ArrayList<IMultiData> albums) {
        this.albums.clear();
        currentIndex = 0;
        this.albums.addAll(albums);

        fillDisplayInfo();
    }

    public AlbumDisplayInfo getDisplayInfo() {
        fillDisplayInfo();
        return displayInfo;
    }

    public AlbumDisplayInfo getCachedDisplayInfo() {
        return displayInfo;
    }
}
