package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * A book another reader added to the list ("replenish"), with that reader and the likes.
 */
public class BeanReplenishBook extends AbsBeanDetail {

    public String mNickName;
    public int mLikeNumber;
    public String mCommentId;
}
