package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Catalog facts of an online book, parsed from the "bookCatalog" JSON of a book info.
 * type: resource type (double-page comics among them); bookType: the book's format (24 a
 * serialized EPUB); downloadType: 1 whole book, 2 by chapter.
 */
public class BookCatalog {
    public int bookId;
    public String bookName;
    public int type;
    public int bookType;
    public int downloadType;
    public int chapterCount;
    public BookCatalogResInfo catalogResInfo;
}
