/*
 * Describes the fee state of a chapter: asset and free flags, fee unit, page category and label,
 * sex, an unlock type and a chapter-end configuration string. Besides per-instance state, the
 * class keeps one static map shared by all instances. cacheChapterEndConf fills that map, and the
 * static getFromCache and removeFromCache read and delete from it. A configuration stored while
 * handling one FeeInfo can therefore be looked up later by the same path without that object.
 */
package com.torbedor.iReader.read.ui.bean;

import java.util.HashMap;
import java.util.Map;

public class FeeInfo {

    /**
     * A public HashMap keyed by path with no synchronization of its own. get returns null for a
     * key that is absent.
     */
    public static Map<String, String> chapterEndConfCache = new HashMap<>();

    public boolean isAsset;

    public boolean isFree;

    public int feeUnit;

    public PageContent pageContent;

    public String sex;

    private int unlockType;

    private String chapterEndConf;

    public static void removeFromCache(String json){
        chapterEndConfCache.remove(json);
    }

    public static String getFromCache(String json){
        return chapterEndConfCache.get(json);
    }

    public static class PageContent {

        public String category;
        public String label;

        public String getCategory() {
            return category;
        }

        public String getLabel() {
            return label;
        }

        public PageContent(String category, String label) {
            this.category = category;
            this.label = label;
        }

        public PageContent() {
        }

        @Override
        public String toString() {
            return "PageContent{" +
                    "mCategory='" + category + '\'' +
                    ", mLabel='" + label + '\'' +
                    '}';
        }
    }

    public boolean isAsset() {
        return isAsset;
    }

    public String getSex() {
        return sex;
    }

    public String getPageCategory(){
        // Falls back to an empty string when pageContent is null. A non-null pageContent can still
        // return a null category.
        return pageContent != null ? pageContent.getCategory(): "";
    }

    public String getPageLabel(){
        return pageContent != null ? pageContent.getLabel(): "";
    }

    /**
     * unlockType defaults to 0, so this stays false until setUnlockType(1) is called.
     */
    public boolean isUnlockTypeOne(){
        return unlockType == 1;
    }

    public void setUnlockType(int type){
        this.unlockType = type;
    }

    /**
     * Writes the same string both to this instance, where toString shows it, and to the shared
     * cache under path. Any earlier value for that path is replaced.
     */
    public void cacheChapterEndConf(String path, String chapterEndConf){
        this.chapterEndConf = chapterEndConf;
        chapterEndConfCache.put(path, chapterEndConf);
    }

    @Override
    public String toString() {
        return "FeeInfo{" +
                "mIsAsset=" + isAsset +
                ", mIsFree=" + isFree +
                ", mFeeUnit=" + feeUnit +
                ", mPageContent=" + pageContent +
                ", mSex='" + sex + '\'' +
                ", mChapterEndConf='" + chapterEndConf + '\'' +
                '}';
    }
}
