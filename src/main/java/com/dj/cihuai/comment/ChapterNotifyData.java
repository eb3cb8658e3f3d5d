package com.dj.cihuai.comment;

import org.json.JSONObject;

/**
 * What the server answered to a published chapter comment: the new comment's id and text, and the
 * chapter's comment count after it.
 */
public class ChapterNotifyData {

    public String commentId;
    public String content;
    public int commentCount;
    /** The answer's body as sent. */
    public String body;

    /** Reads the answer {code, body:{id, content, count}}; null when it is not valid JSON. */
    public static ChapterNotifyData parse(String json) {
        try {
            JSONObject result = new JSONObject(json);
            ChapterNotifyData data = new ChapterNotifyData();
            JSONObject body = result.optJSONObject("body");
            if (body != null) {
                data.body = body.toString();
                data.commentId = body.optString("id");
                data.content = body.optString("content");
                data.commentCount = body.optInt("count");
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
