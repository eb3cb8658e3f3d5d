package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The resource (genre list) a book was taken from, as the book info sends it.
 */
public class BookCatalogResInfo {
    public String resourceName;
    public int resourceId;
    public int resourceVersion;
}
