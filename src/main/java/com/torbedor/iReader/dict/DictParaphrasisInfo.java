package com.torbedor.iReader.dict;

/**
 * The meanings of a word: Chinese entries (spellings with their meanings), English entries
 * (pronunciations with the glosses per part of speech) and the inflections.
 */
public class DictParaphrasisInfo {

    public String mWord;
    /**
     * Chinese entries, one per reading; mCCInfo is used when there is a single one.
     */
    public CCMeanInfo[] mCCInfos;
    public CCMeanInfo mCCInfo;
    /**
     * English entries.
     */
    public DictYbsInfo[] mYbsInfos;
    public DictBxInfo mBxInfo;

    public static class CCMeanInfo {
        public CCSpell[] mSpells;
    }

    public static class CCSpell {
        /**
         * Pinyin of this reading.
         */
        public String mSpell;
        public String[] mMeans;
        /**
         * Example word of each meaning, same index as mMeans.
         */
        public String[] mWords;
        public String mPhrase;
        public String mAntonym;
        public String mSynonym;
        public String mUsage;
        public String mSentences;
    }

    public static class DictYbsInfo {
        /**
         * British, American and common pronunciation.
         */
        public String mDjFy;
        public String mKkFy;
        public String mCoFy;
        public DictCxsInfo[] mCxsInfo;
    }

    public static class DictCxsInfo {
        /**
         * Part of speech.
         */
        public String mCx;
        public String[] mJxs;
    }

    public static class DictBxInfo {
        public String mPast;
        public String mIng;
        public String mDone;
        public String mThird;
        public String mPl;
    }
}
