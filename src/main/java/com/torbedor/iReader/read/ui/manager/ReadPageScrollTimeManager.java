/*
 * Keeps the end time of a timed experience period, stored through SPHelperTemp and read lazily
 * once per instance. extendExperience adds minutes to the current end while the period is still
 * running, or to the current time otherwise. isInExperience is true up to and including that end
 * time. The enabled flag is held in memory only.
 */
package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ReadPageScrollTimeManager {

    private static final String TAG = "ReadPageScrollTimeManager";

    private long scrollTime = 0;
    private boolean scrollTimeLoaded = false;
    private boolean experienceEnabled;

    private void saveScrollTime(long time) {
        scrollTime = time;
        SPHelperTemp.getInstance().setLong("SP_READ_PAGE_SCROLL_TIME", time);
    }

    public void extendExperience(int minute) {
        if (minute <= 0) {
            return;
        }
        // For 30 minutes with the period already expired at current time T, the end becomes T +
        // 1,800,000 ms; if it still runs until E, it becomes E + 1,800,000 ms.
        long base = isInExperience() ? getScrollTime() : Util.getServerTimeOrPhoneTime();
        saveScrollTime(base + minute * 60000L);
    }

    public void resetExperience() {
        // An end time of 0 lies before the current time, so isInExperience turns false.
        saveScrollTime(0);
    }

    public void setExperienceEnabled(boolean enabled) {
        experienceEnabled = enabled;
    }

    public long getScrollTime() {
        if (!scrollTimeLoaded) {
            scrollTimeLoaded = true;
            scrollTime = SPHelperTemp.getInstance().getLong("SP_READ_PAGE_SCROLL_TIME", 0);
        }
        return scrollTime;
    }

    public boolean isInExperience() {
        long cur = Util.getServerTimeOrPhoneTime();
        long end = getScrollTime();
        boolean inExperience = cur <= end;
        if (PluginRely.isDebuggable()) {
            LOG.APM_D(TAG, "isInExperience:" + inExperience + ",curTimeStamp:" + Util.getDateString(cur) + ",eTimeStamp:" + Util.getDateString(end));
        }
        return inExperience;
    }

    public boolean getExperienceEnabled() {
        return experienceEnabled;
    }
}
