/*
 * Sends analytics events when the entrances to the reward video, the ad wall and the feed ad wall
 * are shown. Each public method picks one fixed event name and passes an EventBuild to track,
 * which turns it into JSON and hands it to SensorsDataHelper.trackEvent2. The String overloads
 * build an EventBuild that holds only the entrance, so no other properties reach the event.
 */
package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/**
 * 广告入口（激励视频、广告墙）曝光埋点
 */
public class ADEvent {

    public static final String EVENT_VIDEO_ENTRANCE = "ad_video_entrance_show";
    public static final String EVENT_AD_WALL_ENTRANCE = "ad_wall_entrance_show";
    public static final String EVENT_AD_WALL3_ENTRANCE = "ad_wall3_entrance_show";

    private ADEvent() {
    }

    /**
     * 激励视频入口曝光
     */
    public static void adEvent2VideoEntrance(String entrance) {
        EventBuild build = EventBuild.createEventBuild();
        build.set_entrance(entrance);
        adEvent2VideoEntrance(build);
    }

    public static void adEvent2VideoEntrance(EventBuild build) {
        track(EVENT_VIDEO_ENTRANCE, build);
    }

    /**
     * 广告墙入口曝光
     */
    public static void adEvent2AdWallEntrance(String entrance) {
        EventBuild build = EventBuild.createEventBuild();
        build.set_entrance(entrance);
        adEvent2AdWallEntrance(build);
    }

    public static void adEvent2AdWallEntrance(EventBuild build) {
        track(EVENT_AD_WALL_ENTRANCE, build);
    }

    /**
     * 信息流广告墙（AD_FLOW_WALL）入口曝光
     */
    public static void adEvent2AdWall3Entrance(EventBuild build) {
        track(EVENT_AD_WALL3_ENTRANCE, build);
    }

    /**
     * 广告墙奖励按浏览条数计时为 adamount，否则按时长为 time
     */
    public static String getRewardType(boolean rewardByCounts) {
        // Example: true gives "adamount" and false gives "time"; no other value can come back.
        return rewardByCounts ? "adamount" : "time";
    }

    private static void track(String eventName, EventBuild build) {
        // A null build sends no event at all, rather than an event with no properties.
        if (build == null) {
            return;
        }
        JSONObject properties = build.toJson();
        SensorsDataHelper.trackEvent2(eventName, properties);
    }
}
