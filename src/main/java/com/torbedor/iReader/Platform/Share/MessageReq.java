/*
 * Mutable holder of one share's content: text fields, a share target enum, reporting position,
 * type, book id and an append-only JSON array of extra report entries. getShareText joins title
 * and summary for sending. Subclasses add image, link or book data.
 */
package com.torbedor.iReader.Platform.Share;

import org.json.JSONArray;

/**
 * 一次分享的内容
 */
public class MessageReq {

    /**
     * Defaults to NONE until a target is chosen.
     */
    public ShareEnum mEnum = ShareEnum.NONE;
    /** 标题 */
    public String mTitle;
    /** 摘要 */
    public String mSummary;
    /** 正文 */
    public String mContent;
    /** 分享位置（上报用） */
    public String mPos;
    /** 内容类型：book、image、note ... */
    public String mType;
    /** 分享人 */
    public String mSpeaker;
    public String mBookId;
    /** 不打开编辑框 */
    public boolean isHideEdit;
    /** 附加的上报信息，每项是一段 JSON */
    public final JSONArray mAttrs = new JSONArray();

    public MessageReq() {
    }

    public MessageReq(String title, String summary, String content, String pos, String type) {
        mTitle = title;
        mSummary = summary;
        mContent = content;
        mPos = pos;
        mType = type;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setBookId(String bookId) {
        mBookId = bookId;
    }

    public void add(String attr) {
        mAttrs.put(attr);
    }

    /**
     * 分享出去的文字：标题与摘要
     */
    public String getShareText() {
        StringBuilder sb = new StringBuilder();
        if (mTitle != null && mTitle.length() > 0) {
            sb.append(mTitle);
        }
        // The summary is skipped when empty or equal to the title. Title "A" with summary "B"
        // gives "A\nB", while both "A" give just "A".
        if (mSummary != null && mSummary.length() > 0 && !mSummary.equals(mTitle)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(mSummary);
        }
        return sb.toString();
    }
}
