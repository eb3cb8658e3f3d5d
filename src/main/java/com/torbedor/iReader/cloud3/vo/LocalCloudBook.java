/*
 * Loads one local book by its booklist row id, together with its bookmarks, highlights and percent
 * ideas, so that restored cloud data can be compared against it. All loading happens in the
 * constructor. If the book query throws or returns null, bookId and the lists stay null, isValid
 * returns false, and the getters return empty lists. hasMark and hasNote tell whether a cloud item
 * already exists locally.
 */
package com.torbedor.iReader.cloud3.vo;

import com.dj.cihuai.cloudsync.CloudBookHelper;
import com.dj.cihuai.idea.IdeaDbManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;

/**
 * 本地的一本书（按 booklist 行ID）及其书签、划线、想法，恢复时与云端内容对比合并
 */
public class LocalCloudBook {
    /** 书本唯一标识（书籍ID或文件MD5） */
    public String bookId;
    public long id;
    public BookItem book;
    private ArrayList<BookMark> marks;
    private ArrayList<BookHighLight> notes;
    private ArrayList<PercentIdeaBean> scaleNotes;

    public LocalCloudBook(long id) {
        this.id = id;
        try {
            book = DBAdapter.getInstance().queryBook(id);
        } catch (Exception e) {
            // An exception from the query is handled the same way as a book that does not exist.
            book = null;
        }
        if (book != null) {
            bookId = CloudBookHelper.getBookKey(book);
            marks = DBAdapter.getInstance().queryBookMarksA(id);
            ArrayList<BookHighLight> all = DBAdapter.getInstance().queryHighLightsList(id);
            // Only the highlight list is replaced with an empty list here; null bookmarks and
            // percent ideas are covered by their getters.
            notes = all == null ? new ArrayList<BookHighLight>() : all;
            scaleNotes = IdeaDbManager.getInstance().queryPercentIdeas(id);
        }
    }

    public boolean isValid() {
        return book != null && !STR.isEmpty(bookId);
    }

    public ArrayList<BookMark> getMarks() {
        // When the field is null, a new empty list is returned on each call, so anything added to
        // it is not kept.
        return marks == null ? new ArrayList<BookMark>() : marks;
    }

    public ArrayList<BookHighLight> getNotes() {
        return notes == null ? new ArrayList<BookHighLight>() : notes;
    }

    public ArrayList<PercentIdeaBean> getScaleNotes() {
        return scaleNotes == null ? new ArrayList<PercentIdeaBean>() : scaleNotes;
    }

    /** 本地是否已有这个位置的书签 */
    public boolean hasMark(String position) {
        for (BookMark m : getMarks()) {
            // Matching is by position only, and a null position never matches.
            if (position != null && position.equals(m.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /** 本地是否已有这条划线 */
    public boolean hasNote(String unique, String start, String end) {
        for (BookHighLight h : getNotes()) {
            // A highlight counts as present if its unique id matches, or if both its start and its
            // end positions match, so a cloud copy with a new id over the same text range is still
            // found.
            if (unique != null && unique.equals(h.getUnique())) {
                return true;
            }
            if (start != null && start.equals(h.positionS) && end != null && end.equals(h.positionE)) {
                return true;
            }
        }
        return false;
    }
}
