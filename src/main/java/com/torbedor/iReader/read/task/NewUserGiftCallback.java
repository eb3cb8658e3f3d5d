package com.torbedor.iReader.read.task;

/**
 * 有关新用户红包相关的回调
 */
public interface NewUserGiftCallback extends ReadTaskView
{

    /**
     * 新用户红包数据通知
     */
    void onNewUserGift(NewUsrGiftData newUsrGiftData);

}
