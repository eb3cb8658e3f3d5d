package com.torbedor.iReader.task.gold2.bean;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

/**
 * 章末红包任务（类型 30、31）；上次领取时间按任务类型存在 SPHelper 里
 */
public class RedEnvelopesTask extends GoldTasknd {

    private static final String KEY_PREFIX = "key_red_envelopes_draw_time_";

    private String showName;
    private String content;
    private Extension extension;
    private SStatus sStatus;
    /** 今天已经领过 */
    protected boolean isCompleted;

    /**
     * 记录某类红包任务的领取时间
     */
    public static void updateCompleteTaskTimeStamp(int taskType, long drawTime) {
        SPHelper.getInstance().setLong(getKeyStr(taskType), drawTime);
    }

    protected static String getKeyStr(int taskType) {
        return KEY_PREFIX + taskType;
    }

    /**
     * 间隔时长的单位：分钟
     */
    protected long getTimeUnit() {
        return 60 * 1000L;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public void setStatus(SStatus status) {
        this.sStatus = status;
        isCompleted = status != null && status.getDrawTime() > 0
                && DATE.isSameDayOfMillis(status.getDrawTime(), Util.getServerTimeOrPhoneTime());
    }

    @Override
    public boolean isValid() {
        return !isCompleted && super.isValid();
    }
}
