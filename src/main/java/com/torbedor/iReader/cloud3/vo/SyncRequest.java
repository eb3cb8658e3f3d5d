/*
 * Builds the backup request body: a list of Items, one per book, each holding the highlights and
 * percent ideas to upload. The caller creates Items, adds notes to them, passes them to addItem,
 * which ignores null, and then calls getJSONObject. getJSONObject reads the account name and
 * reading key at that moment. Each Item writes the same bookbase, bookmarks, booknotes and
 * bookScaleNotes keys as CloudVo.CloudBook, but no delList.
 */
package com.torbedor.iReader.cloud3.vo;

import com.dj.cihuai.cloudsync.CloudBookHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 备份请求：{"usr","rgt","books":[{bookbase, bookmarks, booknotes, bookScaleNotes}]}
 */
public class SyncRequest {
    private ArrayList<Item> items = new ArrayList<>();

    public void addItem(Item item) {
        if (item != null) {
            items.add(item);
        }
    }

    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("usr", Account.getInstance().getUserName());
            obj.put("rgt", Account.getInstance().getReadingKey());
            JSONArray books = new JSONArray();
            for (Item item : items) {
                books.put(item.getJSONObject());
            }
            obj.put("books", books);
        } catch (JSONException e) {
        }
        return obj;
    }

    /** 一本书的待备份内容 */
    public static class Item {
        private BookItem book;
        private String bookUnique;
        private ArrayList<BookHighLight> highLights = new ArrayList<>();
        private ArrayList<PercentIdeaBean> percentIdeas = new ArrayList<>();

        public Item(BookItem book) {
            this.book = book;
            // The book key is computed once here, so later changes to the book do not change the
            // key this item sends.
            this.bookUnique = CloudBookHelper.getBookKey(book);
        }

        public void addHighLight(BookHighLight highLight) {
            highLights.add(highLight);
        }

        public void addPercentIdea(PercentIdeaBean idea) {
            percentIdeas.add(idea);
        }

        public JSONObject getJSONObject() throws JSONException {
            JSONObject obj = new JSONObject();
            // The mark count is sent as 0 and bookmarks as an empty array, so this request carries
            // notes only. The note and idea counts are the sizes of the lists added to this Item.
            obj.put("bookbase", CloudVo.bookBaseToJson(book, bookUnique, 0, highLights.size(), percentIdeas.size()));
            obj.put("bookmarks", new JSONArray());
            JSONArray notes = new JSONArray();
            for (BookHighLight h : highLights) {
                notes.put(CloudVo.highLightToJson(h));
            }
            obj.put("booknotes", notes);
            JSONArray scale = new JSONArray();
            for (PercentIdeaBean p : percentIdeas) {
                scale.put(p.getJSONObject());
            }
            obj.put("bookScaleNotes", scale);
            return obj;
        }
    }
}
