/*
 * Holds one bullet comment, and formatContent derives its one-line display text from the raw
 * content.
 */
package com.torbedor.iReader.cartoon.danmu.model;

/**
 * 一条弹幕：所在书、章、页，轨道号 arc（0-5），内容
 */
public class Danmu {
    public String id;
    public String bookId;
    public String chapterId;
    public String bookPage;
    public int arc;
    public String content;
    /** formatContent 之后用于绘制的文字 */
    public String showContent;
    public boolean isMine;

    /** 去掉换行和首尾空白，过长时截断 */
    public void formatContent() {
        String text = content == null ? "" : content.replace('\n', ' ').replace('\r', ' ').trim();
        // Example: a 35-character text keeps its first 30 characters plus an ellipsis, while null
        // content becomes an empty string.
        if (text.length() > 30) {
            text = text.substring(0, 30) + "…";
        }
        showContent = text;
    }
}
