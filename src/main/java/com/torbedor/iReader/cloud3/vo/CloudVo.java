/*
 * Converts bookmarks, highlights, percent ideas and book info between model objects and the JSON
 * used for cloud backup and restore, and assembles one book's upload object. The toJson methods
 * write every field and replace null text with an empty string. The fromJson methods read with opt
 * defaults, so a missing key gives an empty string, 0 or the object's own default instead of an
 * exception. CloudBook ties these together: its getJSONObject writes bookbase with counts taken
 * from its lists, then the three item arrays and delList.
 */
package com.torbedor.iReader.cloud3.vo;

import com.dj.cihuai.cloudsync.CloudBookHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 云同步报文：书签、划线、想法与书本信息的 JSON 形式（上传与恢复用同一套键）
 */
public class CloudVo {

    /** 书签 -> JSON，键同上传 */
    public static JSONObject markToJson(BookMark mark, String bookUnique) {
        JSONObject obj = new JSONObject();
        try {
            // The bookmark id is the book key and the position joined by "_", for example book
            // "abc" and position "120" give "abc_120", so two marks at the same position in one
            // book get the same id.
            obj.put("uniquecheck", bookUnique + "_" + mark.mPositon);
            obj.put("marksummary", mark.mSummary == null ? "" : mark.mSummary);
            obj.put("markpostion", mark.mPositon);
            obj.put("markpercent", mark.mPercent);
            obj.put("markstyle", mark.mStyle);
            obj.put("marktime", mark.mDate);
        } catch (JSONException e) {
        }
        return obj;
    }

    public static BookMark markFromJson(JSONObject obj, long bookId, String bookUnique) {
        BookMark mark = new BookMark();
        // The book id and unique come from the caller, not from the JSON, so the mark is tied to
        // whichever local book is restoring it.
        mark.mBookID = bookId;
        mark.mBookUnique = bookUnique;
        mark.mPositon = obj.optString("markpostion", "");
        mark.mSummary = obj.optString("marksummary", "");
        // markpercent is read as a double and narrowed to the float field.
        mark.mPercent = (float) obj.optDouble("markpercent", 0);
        mark.mStyle = obj.optInt("markstyle", 0);
        mark.mDate = obj.optLong("marktime", 0);
        return mark;
    }

    /** 划线 -> JSON，键同 BookNoteUploader */
    public static JSONObject highLightToJson(BookHighLight h) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uniquecheck", h.getUnique());
            obj.put("style", h.style);
            obj.put("color", h.color);
            obj.put("summary", h.summary == null ? "" : h.summary);
            obj.put("remark", h.remark == null ? "" : h.remark);
            obj.put("positionstart", h.positionS);
            obj.put("positionend", h.positionE);
            obj.put("positionstartl", h.positionSL);
            obj.put("positionendl", h.positionEL);
            obj.put("notesType", h.noteType);
            obj.put("chaptername", h.getChapterName() == null ? "" : h.getChapterName());
            obj.put("chapterId", h.getChapterId());
            // paragraphId goes through BigDecimal's toString, so it is sent as a JSON string
            // rather than a number.
            obj.put("paragraphId", new BigDecimal(h.getParagraphId()).toString());
            obj.put("marktime", h.style);
        } catch (JSONException e) {
        }
        return obj;
    }

    public static BookHighLight highLightFromJson(JSONObject obj, long bookId) {
        BookHighLight h = new BookHighLight();
        h.bookId = bookId;
        h.unique = obj.optString("uniquecheck", "");
        // A missing style falls back to marktime, and then to 0 when both keys are absent.
        h.style = obj.optLong("style", obj.optLong("marktime", 0));
        h.color = obj.optInt("color", 0);
        h.summary = obj.optString("summary", "");
        String remark = obj.optString("remark", "");
        // Only this one fixed remark value is stored as null; any other text, including an empty
        // string, is kept as it is.
        h.remark = "1234@5678&0000".equals(remark) ? null : remark;
        h.positionS = obj.optString("positionstart", "");
        h.positionE = obj.optString("positionend", "");
        h.positionSL = obj.optLong("positionstartl", 0);
        h.positionEL = obj.optLong("positionendl", 0);
        // When notesType is absent, the value the BookHighLight constructor set is kept.
        h.noteType = obj.optInt("notesType", h.noteType);
        h.chapterId = obj.optInt("chapterId", 0);
        // Items read from the cloud are marked as not needing upload.
        h.needUpload = false;
        return h;
    }

    public static PercentIdeaBean percentIdeaFromJson(JSONObject obj, long bookId) {
        PercentIdeaBean idea = new PercentIdeaBean();
        idea.bookId = bookId;
        // Percent ideas use camelCase keys such as chapterName and markTime, unlike the lowercase
        // highlight keys; the writing side is PercentIdeaBean.getJSONObject.
        idea.unique = obj.optString("unique", "");
        idea.percent = obj.optDouble("percent", 0);
        idea.chapterId = obj.optInt("chapterId", 0);
        idea.chapterName = obj.optString("chapterName", "");
        idea.summary = obj.optString("summary", "");
        idea.remark = obj.optString("remark", "");
        idea.noteType = obj.optInt("noteType", idea.noteType);
        idea.style = obj.optLong("markTime", 0);
        idea.needUpload = false;
        return idea;
    }

    /** 书本信息，键同 bookbase */
    public static JSONObject bookBaseToJson(BookItem book, String bookUnique, int markNum, int noteNum, int scaleNum) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", book.mName);
            obj.put("type", book.mType);
            obj.put("readpostion", book.mReadPosition);
            obj.put("readpercent", book.mReadPercent);
            obj.put("bookid", bookUnique);
            obj.put("updatetime", book.mReadTime);
            obj.put("marknum", markNum);
            obj.put("notenum", noteNum);
            obj.put("noteScaleNum", scaleNum);
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * 一本书的完整云端内容：书本、书签、划线、想法，以及待删除的唯一标识
     */
    public static class CloudBook {
        public BookItem book;
        public String bookUnique;
        public ArrayList<BookMark> bookMarks;
        public ArrayList<BookHighLight> highLights;
        public ArrayList<PercentIdeaBean> ideas;
        public ArrayList<String> pendingIds;

        public CloudBook(BookItem book) {
            this.book = book;
            // With no book the key is an empty string, and getJSONObject then returns null.
            this.bookUnique = book == null ? "" : CloudBookHelper.getBookKey(book);
        }

        public void setBookMarks(ArrayList<BookMark> bookMarks) {
            this.bookMarks = bookMarks;
        }

        public void setHighLights(ArrayList<BookHighLight> highLights) {
            this.highLights = highLights;
        }

        public void setIdeas(ArrayList<PercentIdeaBean> ideas) {
            this.ideas = ideas;
        }

        public void setPendingIds(ArrayList<String> pendingIds) {
            this.pendingIds = pendingIds;
        }

        /** 上传报文中的一本书；没有书本时为 null */
        public JSONObject getJSONObject() {
            if (book == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            try {
                // The bookbase counts and the arrays below are built from the same lists, so they
                // agree; a null list counts as 0 and gives an empty array.
                obj.put("bookbase", bookBaseToJson(book, bookUnique, size(bookMarks), size(highLights), size(ideas)));
                JSONArray marks = new JSONArray();
                if (bookMarks != null) {
                    for (BookMark m : bookMarks) {
                        marks.put(markToJson(m, bookUnique));
                    }
                }
                obj.put("bookmarks", marks);
                JSONArray notes = new JSONArray();
                if (highLights != null) {
                    for (BookHighLight h : highLights) {
                        notes.put(highLightToJson(h));
                    }
                }
                obj.put("booknotes", notes);
                JSONArray scale = new JSONArray();
                if (ideas != null) {
                    for (PercentIdeaBean p : ideas) {
                        scale.put(p.getJSONObject());
                    }
                }
                obj.put("bookScaleNotes", scale);
                // delList always appears and holds the pending unique ids as plain strings; it is
                // empty when there are none.
                JSONArray del = new JSONArray();
                if (pendingIds != null) {
                    for (String id : pendingIds) {
                        del.put(id);
                    }
                }
                obj.put("delList", del);
            } catch (JSONException e) {
            }
            return obj;
        }

        private static int size(List<?> list) {
            return list == null ? 0 : list.size();
        }
    }
}
