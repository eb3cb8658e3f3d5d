/*
 * Records only the latest status code passed to onShareStatus and ignores the request and the
 * message; the value is Share.SHARE_STATUS_INIT until the first report.
 */
package com.torbedor.iReader.Platform.Share;

/**
 * 只记住最后一次分享状态的回调
 */
public class ShareStatusAdapter implements IShareStatus {

    private int mStatus = Share.SHARE_STATUS_INIT;

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public void onShareStatus(MessageReq req, int status, String msg) {
        setStatus(status);
    }
}
