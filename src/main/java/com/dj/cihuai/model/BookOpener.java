package com.dj.cihuai.model;

/**
 * Steps around dismissing a shelf panel (folder, edit bar) before a book or folder is opened:
 * doDismissPrev runs before it goes, doDismissPost after it has gone.
 */
public interface BookOpener extends BookType {
}
