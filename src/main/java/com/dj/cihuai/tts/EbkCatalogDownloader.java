/*
 * Writes an EBK book's chapter list into the native core: it clears the old catalog, adds the
 * start entry, adds each EBK3 item with its name, word count, index, edit version and deleted
 * flag, and closes the list.
 */
package com.dj.cihuai.tts;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.read.Book.AbstractBook;

import java.util.List;

class EbkCatalogDownloader extends CatalogDownloader {

    protected EbkCatalogDownloader(AbstractBook book) {
        super(book);
    }

    @Override
    protected boolean fillCatalog(List<ChapterItem> list) {
        int count = list.size();
        // An empty list returns false and leaves the core's existing catalog as it was.
        if (count <= 0) {
            return false;
        }

        bookCore.clearCatalogList();
        bookCore.addCatalogStart(book.getCatalogStartId(), book.getCatalogStartInfo());
        for (int i = 0; i < count; i++) {
            ChapterItem item = list.get(i);
            // Null entries and items of other types are skipped with no placeholder, so the core
            // can hold fewer items than the list.
            if (item != null) {
                if (item instanceof EBK3ChapterItem) {
                    EBK3ChapterItem ebkItem = (EBK3ChapterItem) item;
                    bookCore.addCatalogItem(ebkItem.mName, ebkItem.mWordCount, ebkItem.getChapIndex(), ebkItem.getEditVersion(), ebkItem.isDeleted());
                }
            }
        }
        bookCore.addCatalogOver();

        return true;
    }
}
