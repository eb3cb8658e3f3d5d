package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The server's refusal of a chapter's DRM token: its code (msgType), message, the chapter, and the
 * user's VIP status (mStatus).
 */
public class DrmResultInfo {
    public int msgType;
    public String msg;
    public int bookId;
    public int chapterId;
    public int mStatus;

    public DrmResultInfo(int msgType, String msg, int bookId, int chapterId, int status) {
        this.msgType = msgType;
        this.msg = msg;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.mStatus = status;
    }
}
