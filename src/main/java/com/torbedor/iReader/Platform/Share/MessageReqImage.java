/*
 * Adds one image field to the base request; the no-argument constructor leaves it and the text
 * fields null.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * 带图片的分享；mImageURL 为网络地址或下载后的本地路径
 */
public class MessageReqImage extends MessageReq {

    public String mImageURL;

    public MessageReqImage() {
    }

    public MessageReqImage(String title, String summary, String content, String pos, String type, String imageUrl) {
        super(title, summary, content, pos, type);
        mImageURL = imageUrl;
    }
}
