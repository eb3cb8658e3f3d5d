/*
 * Turns the app server's JSON replies into book list beans. parseDetail fills a BeanDetail from
 * the list's body. parseBooks turns the list's books into BeanDetailBook entries,
 * parseReplenishBooks turns readers' additions into BeanReplenishBook entries, and
 * parseCommentList hands each comment object to CommentItem.parse. The methods are static and keep
 * no state; missing string keys become "", missing numbers become 0, and a null array gives an
 * empty list, never null.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.online.ui.booklist.Comment.CommentItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the book list answers of the app server (keys as in the detail page's key tables).
 */
public class BookListParser {

    /**
     * 书单信息（body），没有 id 时为 null
     */
    public static BeanDetail parseDetail(JSONObject body) {
        if (body == null) {
            return null;
        }
        BeanDetail detail = new BeanDetail();
        detail.mBeanUpdate.mId = body.optString("id", "");
        detail.mBeanUpdate.mName = body.optString("name", "");
        detail.mBeanUpdate.mDescription = body.optString("description", "");
        detail.mBeanUpdate.mIsPublic = body.optString("is_public", "");
        detail.mBeanUpdate.mCanAdd = body.optString("can_add", "");
        // Prefers "total", falls back to "count", and then to 0.
        detail.mBeanUpdate.mTotalBookCount = body.optInt("total", body.optInt("count", 0));
        JSONArray tags = body.optJSONArray("tags");
        // An array of tags is joined with single spaces, for example ["novel","classic"] becomes
        // "novel classic"; otherwise "tags" is read as a plain string.
        if (tags != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.length(); i++) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(tags.optString(i));
            }
            detail.mTag = sb.toString();
        } else {
            detail.mTag = body.optString("tags", "");
        }
        detail.mFavNum = body.optInt("fav_num");
        detail.mCommentNum = body.optInt("comment_num");
        // The like count comes from the key "like".
        detail.mLikeNum = body.optInt("like");
        detail.mUserName = body.optString("user_name", "");
        detail.mUserNick = body.optString("user_nick", "");
        detail.mUserLevel = body.optInt("user_level");
        detail.mAvatarUrl = body.optString("avatar", "");
        detail.mType = body.optInt("type");
        detail.mStatus = body.optString("status", "");
        detail.mFavAble = body.optString("favorite_able", "");
        detail.mLikeAble = body.optString("likable", "");
        detail.mCreateTime = body.optString("create_time", "");
        detail.mUpdateTime = body.optString("update_time", "");
        // Checked only after every field is filled; a missing or empty id still makes the whole
        // result null.
        if (detail.mBeanUpdate.mId.length() == 0) {
            return null;
        }
        return detail;
    }

    /**
     * 书单中的书
     */
    public static ArrayList<AbsBeanDetail> parseBooks(JSONArray books) {
        ArrayList<AbsBeanDetail> list = new ArrayList<>();
        if (books == null) {
            return list;
        }
        for (int i = 0; i < books.length(); i++) {
            JSONObject o = books.optJSONObject(i);
            // Array entries that are not objects are skipped, so the result can be shorter than
            // the array.
            if (o == null) {
                continue;
            }
            BeanDetailBook book = new BeanDetailBook();
            book.mBookId = o.optString("id", "");
            book.mBookCoverUrl = o.optString("cover", "");
            book.mLikeNum = o.optInt("like");
            book.mBookName = o.optString("name", "");
            book.mAuthor = o.optString("author", "");
            book.mFeeUnit = o.optString("fee_unit", "");
            book.mCopyright = o.optString("copyright", "");
            book.mBookType = o.optInt("book_type");
            // Accepts either a JSON boolean true or the integer 1 as the ISBN flag.
            book.mIsISBN = o.optBoolean("is_isbn", false) || o.optInt("is_isbn", 0) == 1;
            book.mDescription = o.optString("description", "");
            // Readable and can-add-to-bookshelf default to true when the key is absent.
            book.mReadable = o.optBoolean("readable", true);
            book.mCanAddBookshelf = o.optBoolean("can_add_bookshelf", true);
            book.mLikable = o.optString("likable", "");
            book.mIsRemoved = o.optBoolean("is_removed", false);
            // The edit state starts from the server's recommendation text, so an untouched book
            // keeps its text when the list is saved.
            book.temp.description = book.mDescription;
            list.add(book);
        }
        return list;
    }

    /**
     * 读者补充的书
     */
    public static ArrayList<AbsBeanDetail> parseReplenishBooks(JSONArray books) {
        ArrayList<AbsBeanDetail> list = new ArrayList<>();
        if (books == null) {
            return list;
        }
        for (int i = 0; i < books.length(); i++) {
            JSONObject o = books.optJSONObject(i);
            if (o == null) {
                continue;
            }
            BeanReplenishBook book = new BeanReplenishBook();
            // These additions use "book_id", "like_num" and "cmnt_id" instead of the keys
            // parseBooks uses; no cover is read, so mBookCoverUrl stays null.
            book.mBookId = o.optString("book_id", "");
            book.mLikeNumber = o.optInt("like_num");
            book.mAuthor = o.optString("author", "");
            book.mNickName = o.optString("nick_name", "");
            book.mBookName = o.optString("name", "");
            book.mCommentId = o.optString("cmnt_id", "");
            list.add(book);
        }
        return list;
    }

    /**
     * 书单的评论
     */
    public static ArrayList<CommentItem> parseCommentList(JSONArray comments) {
        ArrayList<CommentItem> list = new ArrayList<>();
        if (comments == null) {
            return list;
        }
        for (int i = 0; i < comments.length(); i++) {
            JSONObject o = comments.optJSONObject(i);
            // Non-object entries are skipped; every other entry is turned into a comment by
            // CommentItem.parse.
            if (o != null) {
                list.add(CommentItem.parse(o));
            }
        }
        return list;
    }
}
