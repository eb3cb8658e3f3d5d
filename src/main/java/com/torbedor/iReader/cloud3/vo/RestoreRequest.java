/*
 * Builds the body of a restore request from public fields the caller fills in. getJSONObject
 * always writes usr and rgt, with null written as an empty string. It then writes either the full
 * book section from bookInfo or only bookid, with bookInfo taking precedence. url, extra and
 * keyInfo are added only when keyInfo is set. BookInfo serialises the local lists through CloudVo,
 * so they carry the same keys as an upload, and sends each list's MD5 string alongside it.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 恢复请求：账号、以及本地已有的书签/划线/想法（连同各自 MD5），服务端据此返回云端的完整内容
 */
public class RestoreRequest {
    public String user;
    public String right;
    /** 只按书籍ID恢复时填写 */
    public String bookId;
    public BookInfo bookInfo;
    /** 按接口密钥恢复时用 */
    public String url;
    public String extra;
    public KeyInfo keyInfo;

    public JSONObject getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("usr", user == null ? "" : user);
        obj.put("rgt", right == null ? "" : right);
        // When both bookInfo and bookId are set, bookid is taken from bookInfo and the plain
        // bookId field is ignored.
        if (bookInfo != null) {
            obj.put("bookid", bookInfo.bookId);
            obj.put("book", bookInfo.getJSONObject());
        } else if (bookId != null) {
            obj.put("bookid", bookId);
        }
        if (keyInfo != null) {
            // url and extra are sent only together with keyInfo, even when they are set on their
            // own.
            obj.put("url", url);
            obj.put("extra", extra);
            obj.put("keyInfo", keyInfo.getJSONObject());
        }
        return obj;
    }

    public static class BookInfo {
        public String bookId;
        public ArrayList<BookMark> marks;
        public ArrayList<BookHighLight> notes;
        public ArrayList<PercentIdeaBean> scaleNotes;
        public String marksMd5;
        public String notesMd5;
        public String scaleNotesMd5;

        /** 列表的 JSON 形式；null 时为空数组 */
        public JSONArray toJson(ArrayList<?> list) {
            JSONArray array = new JSONArray();
            if (list == null) {
                return array;
            }
            for (Object o : list) {
                // The element type picks the converter, and elements of any other type are
                // skipped. Bookmark ids use this bookId as the book key.
                if (o instanceof BookMark) {
                    array.put(CloudVo.markToJson((BookMark) o, bookId));
                } else if (o instanceof BookHighLight) {
                    array.put(CloudVo.highLightToJson((BookHighLight) o));
                } else if (o instanceof PercentIdeaBean) {
                    array.put(((PercentIdeaBean) o).getJSONObject());
                }
            }
            return array;
        }

        public JSONObject getJSONObject() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("bookid", bookId);
            obj.put("bookmarks", toJson(marks));
            // A null MD5 leaves its key out, because org.json's put with a null value removes the
            // key.
            obj.put("bookmarksmd5", marksMd5);
            obj.put("booknotes", toJson(notes));
            obj.put("booknotesmd5", notesMd5);
            obj.put("bookScaleNotes", toJson(scaleNotes));
            obj.put("bookScaleNotesMd5", scaleNotesMd5);
            return obj;
        }
    }

    public static class KeyInfo {
        public String key;
        public String secret;
        public String appSecret;
        public String signKey;

        public JSONObject getJSONObject() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("key", key);
            obj.put("secret", secret);
            obj.put("appSecret", appSecret);
            obj.put("signKey", signKey);
            return obj;
        }
    }
}
