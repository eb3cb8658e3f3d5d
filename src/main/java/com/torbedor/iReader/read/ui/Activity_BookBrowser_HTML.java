package com.torbedor.iReader.read.ui;

/**
 * The reading activity for html and chm books (book types 4 and 3). The page is the same as for
 * text books; a book the engine can't lay out takes the page's open error path.
 */
public class Activity_BookBrowser_HTML extends Activity_BookBrowser_TXT {
}
