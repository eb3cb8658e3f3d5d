/*
 * Each draft is stored as one JSON string per type and key pair, holding the content and draftExt
 * fields of a ParserResultInfo. loadDraft rebuilds a new ParserResultInfo from that string,
 * saveDraft overwrites it and removeDraft deletes it.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;

import org.json.JSONObject;

/**
 * 编辑框草稿：按入口类型和草稿 key 存取，保存在自己的 SharedPreferences 文件里
 */
public class DraftCache {

    private static final String SP_NAME = "editor_draft";

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String key(int typeEntity, String cacheKey) {
        // Type 3 with cacheKey "abc" gives "3_abc", so load, save and remove must be given the
        // same pair to reach the same draft.
        return typeEntity + "_" + cacheKey;
    }

    public static ParserResultInfo loadDraft(int typeEntity, String cacheKey) {
        String text = prefs().getString(key(typeEntity, cacheKey), null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            ParserResultInfo info = new ParserResultInfo();
            // A missing field comes back null. Stored text that is not valid JSON is logged and
            // treated as no draft.
            info.content = json.optString("content", null);
            info.draftExt = json.optString("draftExt", null);
            return info;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static void saveDraft(int typeEntity, String cacheKey, ParserResultInfo info) {
        if (info == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // org.json drops a key whose value is null, so a null field is simply absent from the
            // stored text and loads back as null.
            json.put("content", info.content);
            json.put("draftExt", info.draftExt);
            // apply writes to disk in the background, but readers of the same preferences see the
            // new value at once.
            prefs().edit().putString(key(typeEntity, cacheKey), json.toString()).apply();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void removeDraft(int typeEntity, String cacheKey) {
        prefs().edit().remove(key(typeEntity, cacheKey)).apply();
    }
}
