package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * Callback slot of the shelf grid (AbsViewGridBookShelf.callback); the grid calls nothing on it.
 */
public interface ShelfCallback {
}
