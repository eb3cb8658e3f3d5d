/*
 * Holds an avatar frame's id, icon and expiry, and tells whether the frame can be used.
 */
package com.torbedor.iReader.uploadicon;

public class AvatarFrameInfo {
    public String avatarId;
    public String avatarIcon;
    public long deadline;
    //是否被免费赠送
    public boolean isFree;

    public AvatarFrameInfo() {
    }

    /**
     * A free frame is always available; otherwise the deadline in ms must lie after now, so a
     * deadline of 0 never qualifies.
     */
    public boolean isAvailable() {
        return isFree ? isFree : deadline > System.currentTimeMillis();
    }

    public void reset(){
        avatarId = null;
        avatarIcon = "";
        deadline = 0;
        isFree = false;
    }
}
