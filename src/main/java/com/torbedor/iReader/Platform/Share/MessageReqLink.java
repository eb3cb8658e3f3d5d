/*
 * Image share that also carries a link URL.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * 链接分享
 */
public class MessageReqLink extends MessageReqImage {

    public String mLinkURL;

    public MessageReqLink(String title, String summary, String content, String pos, String type, String link, String imageUrl) {
        super(title, summary, content, pos, type, imageUrl);
        mLinkURL = link;
    }

    @Override
    public String getShareText() {
        String text = super.getShareText();
        // Appends the link on a new line only when it is non-empty. With title "T" and link "L",
        // the text is "T\nL".
        return mLinkURL == null || mLinkURL.length() == 0 ? text : text + "\n" + mLinkURL;
    }
}
