package com.torbedor.iReader.Platform.Share;

/**
 * 分享成功的回调，挂在 ActivityBase 上
 */
public interface OnShareSuccessListener {
    void onShareSuccess();
}
