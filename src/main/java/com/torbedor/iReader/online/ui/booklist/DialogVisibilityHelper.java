package com.torbedor.iReader.online.ui.booklist;

/**
 * Visibility callbacks of the book list dialogs (name input).
 */
public interface DialogVisibilityHelper {
}
