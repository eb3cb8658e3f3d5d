package com.dj.cihuai;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.fileindex.FileIndexItem;

/**
 * Puts a received or chosen file onto the shelf; see {@link CacheFileUtils.FileImporter}.
 */
public class FileImporter {

    private final CacheFileUtils.FileImporter importer = new CacheFileUtils.FileImporter();

    /**
     * Imports the file unless it is a folder, or (without ignoreSelect) not selected. True when the
     * book is on the shelf afterwards; the item is marked imported then.
     */
    public boolean importFile(FileItem item, boolean ignoreSelect, boolean isAutoImport) {
        if (item == null || item.mFile == null || item.mIsFileDir || (!ignoreSelect && !item.mSelected)) {
            return false;
        }
        boolean ok = importer.importFile(new FileIndexItem(item.mFile), true, isAutoImport);
        if (ok) {
            item.mImport = true;
        }
        return ok;
    }
}
