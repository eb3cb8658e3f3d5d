/*
 * Checks the answer code, then maps each element of the body array to a MediaChapterItem, keeping
 * the array order.
 */
package com.dj.cihuai.parser;

import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.voice.entity.MediaChapterItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a saved audio chapter list answer {code, msg, body:[{id, name, size, duration}]}. The
 * first freeCount chapters are free.
 */
public class ChapterListParser {

    public static List<MediaChapterItem> parseChapters(String json, int freeCount) throws JSONCodeException, JSONException {
        JSONObject root = new JSONObject(json);
        // A missing code or body throws JSONException, while fields inside each chapter default to
        // 0 or an empty string.
        int code = root.getInt("code");
        if (code != 0) {
            throw new JSONCodeException(code, root.optString("msg"));
        }
        JSONArray body = root.getJSONArray("body");
        List<MediaChapterItem> list = new ArrayList<>(body.length());
        for (int i = 0; i < body.length(); i++) {
            JSONObject o = body.getJSONObject(i);
            MediaChapterItem item = new MediaChapterItem();
            item.mChapterId = o.optInt("id");
            item.mChapterName = o.optString("name");
            item.mSize = o.optLong("size");
            item.mDuration = o.optInt("duration");
            // Whether a chapter is free depends only on its position. With freeCount 3, items 0, 1
            // and 2 are free and item 3 onward is not; a freeCount of 0 or less makes none free.
            item.mIsFree = i < freeCount;
            list.add(item);
        }
        return list;
    }
}
