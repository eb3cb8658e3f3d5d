/*
 * A plain set of public fields describing a book's metadata and reading state, with no behavior.
 */
package com.torbedor.iReader.bookshelf.item;

public class ShelfBookFields {
    public int readStatus;
    public String coverUrl;
    public int chapterCount;
    public int sortOrder;
    public String title;
    public String author;
    public int versionCode;
    public String publisher;
    public String isbn;
    public String keywords;
}
