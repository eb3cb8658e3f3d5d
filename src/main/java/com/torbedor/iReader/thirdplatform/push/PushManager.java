package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Counts of the pushed messages: unread messages per group (the community tip of the mine tab),
 * the message center's unread count, the mine tab red point and the shelf badge. The counts and
 * the times of the last tip are kept in SPHelper, so they survive a restart.
 */
public class PushManager {

    public static final String GROUP_COMMUNITY = "community";
    /**
     * Minimum time between two tips of a group.
     */
    private static final long TIP_INTERVAL_MILLIS = 30 * 60 * 1000L;

    private static final String KEY_UNREAD = "push_unread_count_";
    private static final String KEY_LATEST_TIME = "push_latest_msg_time_";
    private static final String KEY_SHOW_TIME = "push_last_show_time_";
    private static final String KEY_POPUP_TIME = "push_last_popup_time_";
    private static final String KEY_MSG_COUNT = "push_message_center_count";
    private static final String KEY_MSG_COUNT_GROUP = "push_message_group_count_";
    private static final String KEY_RED_POINT = "push_red_point_count";
    private static final String KEY_BADGE = "push_badge_count";

    private static final PushManager sInstance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return sInstance;
    }

    private SPHelper sp() {
        return SPHelper.getInstance();
    }

    /**
     * A pushed message of a group arrived: one more unread in the group and in the message center,
     * and a red point on the mine tab for the community.
     */
    public synchronized void onMessageArrived(String group, long time) {
        sp().setInt(KEY_UNREAD + group, getUnreadCount(group) + 1);
        sp().setLong(KEY_LATEST_TIME + group, time);
        sp().setInt(KEY_MSG_COUNT, getMessageCount() + 1);
        sp().setInt(KEY_BADGE, sp().getInt(KEY_BADGE, 0) + 1);
        if (GROUP_COMMUNITY.equals(group)) {
            sp().setInt(KEY_RED_POINT, sp().getInt(KEY_RED_POINT, 0) + 1);
        }
    }

    public int getUnreadCount(String group) {
        return sp().getInt(KEY_UNREAD + group, 0);
    }

    public long getLatestMessageTime(String group) {
        return sp().getLong(KEY_LATEST_TIME + group, 0);
    }

    /**
     * Sets the unread count of the community group (the tip was opened).
     */
    public void setUnreadCount(int count) {
        sp().setInt(KEY_UNREAD + GROUP_COMMUNITY, count);
    }

    public long getLastShowTime(String group) {
        return sp().getLong(KEY_SHOW_TIME + group, 0);
    }

    public long getLastPopupTime(String group) {
        return sp().getLong(KEY_POPUP_TIME + group, 0);
    }

    public long getIntervalMillis() {
        return TIP_INTERVAL_MILLIS;
    }

    /**
     * The tip was shown at this time.
     */
    public void recordShowTime(long time, String group) {
        sp().setLong(KEY_SHOW_TIME + group, time);
    }

    /**
     * The message of this time was shown in a tip; older or equal ones are not shown again.
     */
    public void recordPopupShown(long messageTime, String group) {
        sp().setLong(KEY_POPUP_TIME + group, messageTime);
    }

    public boolean isCommunityRedPoint() {
        return sp().getInt(KEY_RED_POINT, 0) > 0;
    }

    public void setRedPointCount(int count) {
        sp().setInt(KEY_RED_POINT, count);
    }

    /**
     * Unread count of the message center.
     */
    public int getMessageCount() {
        return sp().getInt(KEY_MSG_COUNT, 0);
    }

    public void resetUnreadCount(int count) {
        sp().setInt(KEY_MSG_COUNT, count);
    }

    /**
     * Unread count of one message group of the message center; the center's count follows.
     */
    public synchronized void updateMsgCount(int count, int groupType) {
        int old = sp().getInt(KEY_MSG_COUNT_GROUP + groupType, 0);
        sp().setInt(KEY_MSG_COUNT_GROUP + groupType, count);
        sp().setInt(KEY_MSG_COUNT, Math.max(0, getMessageCount() - old + count));
    }

    public void setBadgeCount(int count) {
        sp().setInt(KEY_BADGE, count);
    }

    public int getBadgeCount() {
        return sp().getInt(KEY_BADGE, 0);
    }
}
