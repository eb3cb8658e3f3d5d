/*
 * Builds one comment from a JSON object of the server's reply. Missing strings become empty and
 * missing counts become 0, so rows can show every field without null checks.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import org.json.JSONObject;

/**
 * A comment on a book list.
 */
public class CommentItem {

    public String id;
    public String content;
    public String userName;
    public String nickName;
    public String avatar;
    public String createTime;
    public int likeCount;
    /** 1 已点赞 */
    public int doLike;
    /** 回复数 */
    public int commentCount;

    public static CommentItem parse(JSONObject o) {
        CommentItem item = new CommentItem();
        // 字段名同评论页的 CommentKeys
        item.id = o.optString("id", "");
        item.content = o.optString("content", "");
        item.userName = o.optString("user_name", "");
        // The shown name comes from user_nick, not from user_name.
        item.nickName = o.optString("user_nick", "");
        item.avatar = o.optString("avatar", "");
        item.createTime = o.optString("time", "");
        // optInt gives 0 when the key is absent or is not a number.
        item.likeCount = o.optInt("agree");
        item.doLike = o.optInt("is_agree");
        item.commentCount = o.optInt("reply");
        return item;
    }
}
