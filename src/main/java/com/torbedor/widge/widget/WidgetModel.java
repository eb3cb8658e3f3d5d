/*
 * A plain holder for what a reading widget shows. type selects the cover path, where 2 means the
 * bundled default cover. title, desc and btnName fill the text views, and coverUrl and coverPath
 * feed VolleyLoader. The book and position fields ride along unchanged. toString prints all twelve
 * fields.
 */
package com.torbedor.widge.widget;

public class WidgetModel {

    public int type;

    public String title;

    public String desc;

    public String btnName;

    public String coverPath;

    public String coverUrl;

    public int bookId;

    public int chapterId;

    public int bookType;
    public int chapIndex;
    public String readPosition;
    public String bookPath;

    @Override
    public String toString() {
        // In the output, readPosition appears under the lowercase key readposition.
        return "WidgetModel{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", btnName='" + btnName + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", bookId=" + bookId +
                ", chapterId=" + chapterId +
                ", bookType=" + bookType +
                ", chapIndex=" + chapIndex +
                ", readposition='" + readPosition + '\'' +
                ", bookPath='" + bookPath + '\'' +
                '}';
    }
}
