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

    /** Key that identifies the chapter across catalog reloads: its page path. */
    public String getChapterKey() {
        return mPath;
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
