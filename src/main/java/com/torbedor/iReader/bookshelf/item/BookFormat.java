/*
 * Contract for querying a book file's paths, its booklist type and which of several formats it is.
 */
package com.torbedor.iReader.bookshelf.item;

/**
 * 一本书文件的格式信息：路径、书籍类型（booklist.type）与几种格式的判断
 */
public interface BookFormat {

    String getAbsolutePath();

    String getFullPath();

    int getBookType();

    boolean isCHM();

    boolean isHTML();

    boolean isHWN();

    boolean isOffice();

    boolean isPDF();
}
