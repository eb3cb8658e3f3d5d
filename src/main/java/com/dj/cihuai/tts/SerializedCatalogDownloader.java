package com.dj.cihuai.tts;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.read.Book.AbstractBook;

import java.util.List;

/**
 * Catalog of serialized (chapter by chapter downloaded) books for reading aloud: every entry is a
 * chapter, in catalog order.
 */
class SerializedCatalogDownloader extends CatalogDownloader {

    protected SerializedCatalogDownloader(AbstractBook book) {
        super(book);
    }

    /**
     * An empty list leaves the core catalog untouched and returns false. Otherwise the catalog is
     * rebuilt from the items; null items are skipped.
     */
    @Override
    protected boolean fillCatalog(List<ChapterItem> list) {
        int count = list.size();
        if (count <= 0) {
            return false;
        }
        bookCore.clearCatalogList();
        bookCore.addCatalogStart(book.getCatalogStartId(), book.getCatalogStartInfo());
        for (int i = 0; i < count; i++) {
            ChapterItem item = list.get(i);
            if (item != null) {
                bookCore.addCatalogItem(item.mName, 0, item.getId(), 0, item.mMissing);
            }
        }
        bookCore.addCatalogOver();
        return true;
    }
}
