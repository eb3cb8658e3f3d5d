/*
 * Supplies the magazine update rows for a given book type.
 */
package com.torbedor.iReader.read.chap;

import java.util.ArrayList;

public interface UpdateBookQuery {
    ArrayList<BookUpdateItem> queryUpdateBooks(int bookType);
}
