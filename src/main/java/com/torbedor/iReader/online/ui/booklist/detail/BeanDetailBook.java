/*
 * One book of a book list: its server fields, and a Temp holding the checked state and
 * recommendation text while the list is edited.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * A book of a book list.
 */
public class BeanDetailBook extends AbsBeanDetail {

    /** 编辑书单时的临时状态 */
    public static class Temp implements java.io.Serializable {
        /** 仍然选中（保存时提交） */
        public boolean checked = true;
        /** 编辑后的推荐语 */
        public String description;
    }

    public String mDescription;
    public int mLikeNum;
    public String mFeeUnit;
    public String mCopyright;
    public int mBookType;
    public boolean mIsISBN;
    public boolean mReadable;
    public boolean mCanAddBookshelf;
    public String mLikable;
    public boolean mIsRemoved;
    public final Temp temp = new Temp();

    /**
     * True when the server flag is set or the id starts with "ISBN:" or "isbn:"; other letter
     * cases of the prefix do not match.
     */
    public boolean isISBN() {
        return mIsISBN || (mBookId != null && (mBookId.startsWith("ISBN:") || mBookId.startsWith("isbn:")));
    }

    /** ISBN 书的 ISBN 号（不带前缀） */
    public String getISBNId() {
        // Takes everything after the first colon, so "ISBN:9787" gives "9787"; an id without a
        // colon is returned whole, and a null id gives "".
        if (mBookId == null) {
            return "";
        }
        int colon = mBookId.indexOf(':');
        return colon >= 0 ? mBookId.substring(colon + 1) : mBookId;
    }
}
