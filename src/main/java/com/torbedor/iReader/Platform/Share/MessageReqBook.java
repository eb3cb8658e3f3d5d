/*
 * Book share built on the link request, adding author, name, numeric book id, type and file path.
 * The two predicates classify the book by id and cover image.
 */
package com.torbedor.iReader.Platform.Share;

import android.text.TextUtils;

/**
 * 书籍分享
 */
public class MessageReqBook extends MessageReqLink {

    public String mAuthor;
    public String mBookName;
    /** 书籍id，0 为本地书 */
    public int mBookId;
    public String mbookType;
    /** 书籍文件路径 */
    public String mFilePath;

    public MessageReqBook(String title, String summary, String content, String pos, String type, String link, String imageUrl,
                          String filePath) {
        super(title, summary, content, pos, type, link, imageUrl);
        mFilePath = filePath;
    }

    /**
     * 书城的书（有书籍id）
     */
    public boolean isNet() {
        return mBookId != 0;
    }

    /**
     * 本地书但有封面图
     */
    public boolean isLocal() {
        // A book with id 0 and no image URL is neither net nor local by these checks.
        return mBookId == 0 && !TextUtils.isEmpty(mImageURL);
    }
}
