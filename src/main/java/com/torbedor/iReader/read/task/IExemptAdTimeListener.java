package com.torbedor.iReader.read.task;

/**
 * 看视频得免广告时长的结果回调
 */
public interface IExemptAdTimeListener {
    /**
     * @param isRewarded 视频是否看完并发放了奖励
     */
    void onWatchVideoEnd(boolean isRewarded);
}
