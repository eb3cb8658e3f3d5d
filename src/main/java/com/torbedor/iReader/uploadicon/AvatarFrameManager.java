/*
 * Keeps one process-wide manager, created on the first getInstance call under a class lock, which
 * owns a single AvatarFrameInfo returned by getInfo.
 */
package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.plugin.MineRely;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 头像挂件相关管理类
 */
public class AvatarFrameManager {
    private static AvatarFrameManager sInstance;
    private AvatarFrameInfo mInfo;
    private MineRely.IRequestListener mRequestListener;
    private ReentrantLock mLock;

    private AvatarFrameManager() {
        mInfo = new AvatarFrameInfo();
        mLock = new ReentrantLock();
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * racing first callers from each creating an instance.
     */
    public static AvatarFrameManager getInstance() {
        if (sInstance == null) {
            synchronized (AvatarFrameManager.class) {
                if (sInstance == null) {
                    sInstance = new AvatarFrameManager();
                }
            }
        }
        return sInstance;
    }

    public void reset() {

    }

    public void load() {

    }

    public AvatarFrameInfo getInfo() {
        return mInfo;
    }

    public void setRequestListener(MineRely.IRequestListener requestListener) {

    }

    public void updateAvatarFrame(String time) {

    }
}
