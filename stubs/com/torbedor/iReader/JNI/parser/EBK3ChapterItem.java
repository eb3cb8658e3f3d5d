// Stand-in for the native reading engine: a catalog entry of an ebk3 book.
package com.torbedor.iReader.JNI.parser;

public class EBK3ChapterItem extends ChapterItem {

    public int mWordCount;
    private final int chapIndex;
    private final int editVersion;
    private final boolean deleted;

    public EBK3ChapterItem(int id, String name, int wordCount, int chapIndex, int editVersion, boolean deleted) {
        super(id, name, 1);
        this.mWordCount = wordCount;
        this.chapIndex = chapIndex;
        this.editVersion = editVersion;
        this.deleted = deleted;
    }

    public int getChapIndex() {
        return chapIndex;
    }

    public int getEditVersion() {
        return editVersion;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
