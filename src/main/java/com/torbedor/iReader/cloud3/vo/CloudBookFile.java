/*
 * Data holder for a cloud book file. getFullPath joins the books directory, fileName, a dot and
 * fileExt, e.g. "abc" and "epub" give the books directory plus "abc.epub", and a null fileExt
 * gives "abc.null".
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;

public class CloudBookFile {

    public int    bookId;
    public String fileName;
    public String localPath;
    public BookCatalog catalog;
    public int    readProgress;
    public int    downloadState;
    public boolean isLocal;
    public boolean isFavorite;

    public String downloadUrl;

    public int version;

    public int chapterCount;
    public int pageCount;
    public long updateTime;
    public String coverUrl;
    public String fileExt;

    public String getFullPath() {
        return PATH.getBookDir() + fileName + "." + fileExt;
    }
}
