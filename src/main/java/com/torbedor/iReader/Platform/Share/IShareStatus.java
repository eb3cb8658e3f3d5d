/*
 * Callback that receives the share request, its status code and a message, which may be null.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * 分享结果回调；状态值见 ShareStatus
 */
public interface IShareStatus {
    void onShareStatus(MessageReq req, int status, String msg);
}
