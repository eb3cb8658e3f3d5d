package com.torbedor.iReader.online.ui.booklist.detail;

import java.io.Serializable;

/**
 * An entry of a book list page (a book of the list, or a book a reader added).
 */
public abstract class AbsBeanDetail implements Serializable {

    /** 书籍 id；ISBN 书为 "ISBN:..." */
    public String mBookId;
    public String mBookName;
    public String mAuthor;
    public String mBookCoverUrl;
}
