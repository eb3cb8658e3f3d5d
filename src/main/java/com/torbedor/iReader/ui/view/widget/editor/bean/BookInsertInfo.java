package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * A book inserted in the editor as a card.
 */
public class BookInsertInfo {

    public String bookId;
    public String bookName;
    public String author;
    public String coverUrl;
}
