package com.torbedor.iReader.online.ui.booklist.detail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A book list as the detail page shows it: its editable part ({@link BeanUpdate}), its owner and
 * counters, its books and the books readers added.
 */
public class BeanDetail implements Serializable {

    /** 书单中可由创建者修改的部分 */
    public static class BeanUpdate implements Serializable {
        public String mId;
        public String mName;
        public String mDescription;
        /** "public" 公开 */
        public String mIsPublic;
        /** "yes" 允许他人补充 */
        public String mCanAdd;
        public int mTotalBookCount;
        public int mTotalRepNum;

        public int getTotalBookCount() {
            return mTotalBookCount;
        }
    }

    public BeanUpdate mBeanUpdate = new BeanUpdate();
    public String mTag;
    public int mFavNum;
    public int mCommentNum;
    public int mLikeNum;
    public String mUserName;
    public String mUserNick;
    public int mUserLevel;
    public String mAvatarUrl;
    public int mType;
    /** "check" 审核中 */
    public String mStatus;
    /** "true" 可收藏 */
    public String mFavAble;
    /** "true" 可点赞 */
    public String mLikeAble;
    public String mCreateTime;
    public String mUpdateTime;
    public ArrayList<AbsBeanDetail> mDetailBookList;
    public ArrayList<AbsBeanDetail> mReplenishBookList;
}
