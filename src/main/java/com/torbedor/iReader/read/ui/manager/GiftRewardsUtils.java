package com.torbedor.iReader.read.ui.manager;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Events of the gift and reward entries of the reading page.
 */
public class GiftRewardsUtils {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * A click on a reading page entry (block, content) of a book and chapter.
         */
        public void clickReadContentEvent(String bookId, String bookName, String bookIdValue, String chapterName,
                                          String block, String content) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_key", bookId == null ? "" : bookId);
            map.put("page_name", bookName == null ? "" : bookName);
            map.put("book_id", bookIdValue == null ? "" : bookIdValue);
            map.put("chapter_name", chapterName == null ? "" : chapterName);
            map.put("block_name", block);
            map.put("cli_res_name", content);
            BEvent.clickEvent(map, true, null);
        }
    }
}
