// Stand-in for the native reading engine: the outcome of creating a highlight (what it merged).
package com.torbedor.iReader.JNI.highlight;

public class MarkResult {

    boolean merged;
    long[] delItems = new long[0];
    int paragraphMarkType = -1;
    int paragraphMarkID = -1;
    String markPosS;
    String markPosE;

    /** 由引擎填写 */
    public void set(long[] delItems, String markPosS, String markPosE) {
        this.delItems = delItems;
        this.merged = delItems.length > 0;
        this.markPosS = markPosS;
        this.markPosE = markPosE;
    }

    public boolean isMerged() {
        return merged;
    }

    /** 被新标注合并掉的标注 id */
    public long[] getDelItems() {
        return delItems;
    }

    /** 合并到的段落标注类型，-1 表示没有 */
    public int getParagraphMarkType() {
        return paragraphMarkType;
    }

    public int getParagraphMarkID() {
        return paragraphMarkID;
    }

    /** 合并后的起点 */
    public String getMarkPosS() {
        return markPosS;
    }

    /** 合并后的终点 */
    public String getMarkPosE() {
        return markPosE;
    }
}
