/*
 * Implemented by whatever reacts to a channel pick; onShare2 receives the chosen ShareEnum.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * 分享面板里选中了一个渠道
 */
public interface ShareUiListener {
    void onShare2(ShareEnum shareEnum);
}
