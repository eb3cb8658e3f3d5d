package com.torbedor.iReader.read.task;

/**
 * 新用户礼包弹窗关闭后的回调
 */
public interface INewUsrGiftListener {
    /**
     * 弹窗关闭后播放飞入动画
     */
    void afterDismissDoAnim(NewUsrGiftData giftData);
}
