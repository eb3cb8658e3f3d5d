package com.dj.cihuai.util;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog entry that points at a page path (chm and serialized books), may be locked until paid,
 * and may have child entries shown as an expandable tree.
 */
public class PaidChapterItem extends ChapterItem {

    private String mPath;
    private String mChapterKey;
    private boolean mUnlocked = true;
    private boolean mExpanded;
    private final List<PaidChapterItem> mChildren = new ArrayList<>();

    public PaidChapterItem() {
    }

    public PaidChapterItem(int id, String name, int level, String path) {
        super(id, name, level);
        mPath = path;
    }

    /** Path of the chapter's page inside the book. */
    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /** Key that identifies the chapter across catalog reloads. */
    public String getChapterKey() {
        return mChapterKey != null ? mChapterKey : mPath;
    }

    public void setChapterKey(String chapterKey) {
        mChapterKey = chapterKey;
    }

    public boolean isUnlocked() {
        return mUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        mUnlocked = unlocked;
    }

    public boolean hasChildren() {
        return !mChildren.isEmpty();
    }

    public List<PaidChapterItem> getChildren() {
        return mChildren;
    }

    public void addChild(PaidChapterItem child) {
        mChildren.add(child);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }
}
