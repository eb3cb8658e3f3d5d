/*
 * Builds the JSON body that deletes one idea from the cloud, reading the user name and reading key
 * from the Account singleton when the body is built. The book is identified by
 * CloudBookHelper.getBookKey, and the idea's unique id is the only entry in the uniquecheks array,
 * so each request names exactly one item of one book.
 */
package com.torbedor.iReader.cloud3.vo;

import com.dj.cihuai.cloudsync.CloudBookHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除云端一条想法：{"usr","rgt","delItems":[{"type","bookid","uniquecheks":[unique]}]}
 * type 2 为划线笔记，3 为百分比想法（1 为书签）
 */
public class CloudDeleteRequest {
    private LocalIdeaBean idea;
    private BookItem book;

    public CloudDeleteRequest(LocalIdeaBean idea, BookItem book) {
        this.idea = idea;
        this.book = book;
    }

    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("usr", Account.getInstance().getUserName());
            obj.put("rgt", Account.getInstance().getReadingKey());
            JSONObject item = new JSONObject();
            // The type depends only on isPercent, so this request never sends type 1 for a
            // bookmark.
            item.put("type", idea.isPercent() ? 3 : 2);
            item.put("bookid", CloudBookHelper.getBookKey(book));
            JSONArray uniques = new JSONArray();
            uniques.put(idea.getUnique());
            item.put("uniquecheks", uniques);
            JSONArray items = new JSONArray();
            items.put(item);
            obj.put("delItems", items);
        } catch (JSONException e) {
        }
        return obj;
    }
}
