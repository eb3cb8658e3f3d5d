package com.torbedor.iReader.Platform.Share;

/**
 * 分享渠道
 */
public enum ShareEnum {
    /** 未选择，先弹出渠道选择 */
    NONE,
    /** 微信好友 */
    WEIXIN,
    /** 微信朋友圈 */
    WEIXIN_FRIEND,
    QQ,
    QQ_ZONE,
    /** 保存图片到相册 */
    SAVE_IMAGE,
    /** 系统分享 */
    OTHER,
    /** 笔记分享（先编辑再选渠道） */
    NOTE
}
