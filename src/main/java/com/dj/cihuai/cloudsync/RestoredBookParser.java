/*
 * Turns one restored book object into a CloudBookBean kept in book. The bookbase fields fill the
 * bean, and the bookmark, highlight and percent-idea arrays are converted with the book's local
 * row id. When the book key matches a valid local book, mergeIntoLocal writes into the database
 * the cloud bookmarks and highlights that the local book lacks; ideas are only kept on the bean.
 */
package com.dj.cihuai.cloudsync;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.vo.CloudBookBean;
import com.torbedor.iReader.cloud3.vo.CloudVo;
import com.torbedor.iReader.cloud3.vo.LocalCloudBook;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 解析恢复结果 "res"：bookbase、bookmarks、booknotes、bookScaleNotes。
 * 本地有这本书时，云端有而本地没有的书签和划线写回本地库。
 */
class RestoredBookParser {
    /**
     * Replaced on every parse call; holds the latest result.
     */
    CloudBookBean book;

    void parse(LinkedHashMap<String, LocalCloudBook> localBooks, JSONObject res, boolean isEbk, core jniCore) {
        book = new CloudBookBean();
        JSONObject base = res.optJSONObject(CloudBookHelper.KEY_BOOK_BASE);
        String unique = base.optString(CloudBookHelper.KEY_BOOK_ID, "");
        book.mUnique = unique;
        book.setBookName(base.optString(CloudBookHelper.KEY_NAME, ""));
        book.bookType = base.optInt(CloudBookHelper.KEY_RESOURCE_TYPE, 0);
        book.readPosition = base.optString(CloudBookHelper.KEY_READ_POSITION, "");
        book.readPercent = (float) base.optDouble(CloudBookHelper.KEY_READ_PERCENT, 0);
        book.lastUpdateTime = base.optLong(CloudBookHelper.KEY_UPDATE_TIME, 0);
        // The read time is taken from the update time; a missing update time makes both 0.
        book.readTime = book.lastUpdateTime;
        book.deviceName = base.optString(CloudBookHelper.KEY_DEVICE_NAME, "");

        // An unmatched key gives local row id 0 for every converted item.
        LocalCloudBook local = localBooks == null ? null : localBooks.get(unique);
        long localId = local == null ? 0 : local.id;

        ArrayList<BookMark> marks = new ArrayList<>();
        JSONArray array = res.optJSONArray(CloudBookHelper.KEY_BOOKMARKS);
        // A missing array yields an empty list, and entries that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                marks.add(CloudVo.markFromJson(obj, localId, unique));
            }
        }
        book.markList = marks;

        ArrayList<BookHighLight> notes = new ArrayList<>();
        array = res.optJSONArray(CloudBookHelper.KEY_BOOK_NOTES);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                notes.add(CloudVo.highLightFromJson(obj, localId));
            }
        }
        book.setHighLights(notes);

        ArrayList<PercentIdeaBean> ideas = new ArrayList<>();
        array = res.optJSONArray(CloudBookHelper.KEY_BOOK_SCALE_NOTES);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                ideas.add(CloudVo.percentIdeaFromJson(obj, localId));
            }
        }
        book.setPercentIdeas(ideas);

        // Merging needs both a match by key and a local book that reports itself valid.
        if (local != null && local.isValid()) {
            mergeIntoLocal(local, marks, notes);
        }
    }

    /** 只补本地没有的：书签按位置，划线按唯一标识或起止位置 */
    private void mergeIntoLocal(LocalCloudBook local, ArrayList<BookMark> marks, ArrayList<BookHighLight> notes) {
        // One try wraps both loops, so a failing insert logs the exception and stops all remaining
        // inserts, bookmarks and highlights alike.
        try {
            for (BookMark mark : marks) {
                if (!local.hasMark(mark.mPositon)) {
                    DBAdapter.getInstance().insertBookMark(mark);
                }
            }
            for (BookHighLight h : notes) {
                if (!local.hasNote(h.getUnique(), h.positionS, h.positionE)) {
                    // The inserted highlight takes the row id the database returns.
                    h.id = DBAdapter.getInstance().insertHighLight(h);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
