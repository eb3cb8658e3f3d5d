package com.torbedor.iReader.read.Book;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.Plug.Service.DocFeature;
import com.torbedor.iReader.Plug.Service.IPlugDFService;
import com.torbedor.iReader.app.PATH;

import java.util.ArrayList;

public class DocBookReader extends BookCommentManager {
    private String bookPath;
    /**
     * Static, so one instance is shared by all readers; it stays null until getRecommendKeywords
     * first runs, and before then readSampleText returns null.
     */
    private static IPlugDFService docService;

    protected DocBookReader(String bookPath) {
        super(bookPath);
        this.bookPath = bookPath;
    }

    /**
     * With more than five catalog entries, it samples indices 1, 2, 3 and the last two; for
     * example, a count of 10 gives 1, 2, 3, 8, 9, and index 0 is skipped. With one to five
     * entries, it samples every index from 0. Otherwise the list is empty. Entries may be null.
     */
    private final ArrayList<String> getSampleTexts() {
        ArrayList<String> result = new ArrayList<>();
        int sampleCount = core.getCatalogCount();

        if (sampleCount > 5) {
            result.add(readSampleText(1));
            result.add(readSampleText(2));
            result.add(readSampleText(3));

            int lastSampleIndex = core.getCatalogCount() - 1;
            result.add(readSampleText(lastSampleIndex - 1));
            result.add(readSampleText(lastSampleIndex));
        } else if (sampleCount > 0) {
            int lastSampleIndex = core.getCatalogCount() - 1;
            for (int i = 0; i <= lastSampleIndex; ++i) {
                result.add(readSampleText(i));
            }
        }

        return result;
    }

    private final String readSampleText(int index) {
        if (docService == null) {
            return null;
        } else {
            // The sample length and direction both come from the service, and the direction flag
            // is inverted before it is passed to the core.
            String sample = core.readStringFromTxt(index, docService.getDocStrLen(), !docService.getDocDirction());
            if (sample == null) {
                return null;
            } else {
                return sample;
            }
        }
    }

    @Override
    public boolean supportsSelection() {
        if (core == null) {
            return false;
        }
        // Before opening, the record's author, name, id and type are refreshed from the book
        // property and written to the database.
        Book_Property prop = getBookProperty();
        if (prop != null) {
            bookItem.mAuthor = prop.getBookAuthor();
            bookItem.mName = prop.getBookName();
            bookItem.mBookID = prop.getBookId();
            bookItem.mType = prop.getBookType();
            DBAdapter.getInstance().updateBook(bookItem);
        }
        initRecommend();
        if (TextUtils.isEmpty(bookPath) || !bookPath.endsWith("html")) {
            core.insertCover(1, PATH.getCoverDir() + "copyright.xhtml");
            core.insertCover(2, PATH.getCoverDir() + "copyright.xhtml");
        }
        initLayout();
        // initLayout runs before this call, which passes vLayout to openPosition; the result
        // reports whether the saved position opened.
        return core.openPosition(bookItem.mReadPosition, vLayout);
    }

    @Override
    protected final ArrayList<String> getRecommendKeywords() {
        if (docService == null) {
            docService = new DocFeature();
        }
        if (docService == null) {
            return null;
        }
        return getSampleTexts();
    }

    @Override
    public int getFormatType() {
        return 1;
    }

}
