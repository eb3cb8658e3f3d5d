/*
 * Image share for notes, adding an icon path, share content type, book name and note type, which
 * the constructor leaves unset.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * 笔记/想法分享
 */
public class MessageReqNote extends MessageReqImage {

    /** 分享图标路径（书籍封面） */
    public String mIconPath;
    public UIShareCard.ShareContentType mShareType;
    public String mBookName;
    public int mNoteType;

    public MessageReqNote(String title, String summary, String content, String pos, String type, String imageUrl) {
        super(title, summary, content, pos, type, imageUrl);
    }
}
