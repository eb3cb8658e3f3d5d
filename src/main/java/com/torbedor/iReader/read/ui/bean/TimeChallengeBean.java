/*
 * Holds the state of a reading-time challenge: target minutes, reward gold as text, a multiple
 * factor, a challenge status, a link and a stored today24 value. updateTimeStatus turns today's
 * read time into one of the timeStatus codes. getRemainingText then uses that code and the
 * attached ReadDuration to build the minutes-left label. formatGoldNum turns the gold text into a
 * short label with 万 or 亿 units.
 */
package com.torbedor.iReader.read.ui.bean;

import androidx.annotation.NonNull;

import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;

import java.text.DecimalFormat;

public class TimeChallengeBean {

    /**
     * One formatter per instance with one decimal place, used only by the 亿 branch of
     * formatGoldNum.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * 时长挑战状态：-1 默认；1、距目标超过 15 分钟；2、距目标 15 分钟以内；3、已达到目标时长
     */
    private int timeStatus = -1;
    private String goldNum;
    private int targetTime;
    private int multipleFactor;
    private int challengeStatus;
    private String actUrl;
    private long today24;
    private ReadDuration readTimeTask;
    /**
     * Kept as a double so the division in formatGoldNum yields a fraction instead of a truncated
     * integer.
     */
    private static final double HUNDRED_MILLION = 1e8;
    private static final int TEN_THOUSAND = 10000;
    private static final int MIN_READ_MINUTES = 5;


    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

    public String getActUrl() {
        return actUrl;
    }

    public int getChallengeStatus() {
        return challengeStatus;
    }

    public int getTimeStatus() {
        return timeStatus;
    }

    /**
     * Only status 2 counts as success. Every other value, including the default 0, returns false.
     */
    public boolean isChallengeSucceeded() {
        return getChallengeStatus() == 2;
    }

    public void setActUrl(String actUrl) {
        this.actUrl = actUrl;
    }

    public void setChallengeStatus(int challengeStatus) {
        this.challengeStatus = challengeStatus;
    }

    public long getToday24() {
        return today24;
    }

    public void setGoldNum(String goldNum) {
        this.goldNum = goldNum;
    }

    public void setMultipleFactor(int multipleFactor) {
        this.multipleFactor = multipleFactor;
    }

    public void setReadTimeTask(ReadDuration readTimeTask){
        this.readTimeTask = readTimeTask;
    }

    public int getMultipleFactor(){
        return multipleFactor;
    }

    public String formatGoldNum() {

        String tempGoldNum = "";

        try{
            // A null or non-numeric goldNum throws NumberFormatException. The catch below swallows
            // it, so the method returns an empty string.
            long gold = Long.parseLong(goldNum);

            // Examples: 123456789 gives "1.2亿". 56789 gives "5万" because integer division drops
            // the remainder. 9999 is printed as is. Exactly 100000000 is not above the threshold
            // and gives "10000万".
            if (gold > HUNDRED_MILLION){
                tempGoldNum = decimalFormat.format((double) gold / HUNDRED_MILLION) + "亿";
            }else if (gold < TEN_THOUSAND){
                tempGoldNum = gold + "";
            }else {
                tempGoldNum = (gold / TEN_THOUSAND) + "万";
            }

        }catch (Exception ignored){

        }

        return tempGoldNum;
    }

    public void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
    }

    public void updateTimeStatus(long readTime) {
        // Integer division truncates, so 299,999 ms counts as 4 minutes.
        long currentReadTimeMinutes = readTime / (60 * 1000);

        LOG.D("TimeChallengeView", "updateTimeStatus，今日阅读时长：" + currentReadTimeMinutes + "m 目标时长：" + getTargetTime() + "m");

        // Order matters: too little reading or too low a target gives -1 before the gap to the
        // target is checked. Example with target 30: 4 minutes gives -1, 10 gives 1 (gap 20), 20
        // gives 2 (gap 10), and 30 or more gives 3.
        if (currentReadTimeMinutes < 5) {
            LOG.D("TimeChallengeView", "当日阅读时长为：" + currentReadTimeMinutes + "min，小于 " + MIN_READ_MINUTES + " min，timeStatus 设置 -1");
            setTimeStatus(-1);
        } else if (getTargetTime() < MIN_READ_MINUTES) {
            LOG.D("TimeChallengeView", "目标阅读时长小于 10 分钟，timeStatus 设置 -1");
            setTimeStatus(-1);
        } else if (getTargetTime() - currentReadTimeMinutes <= 0) {
            setTimeStatus(3);
        } else if (getTargetTime() - currentReadTimeMinutes <= 15 ) {
            setTimeStatus(2);
        } else {
            setTimeStatus(1);
        }
    }

    public void setToday24(long today24) {
        this.today24 = today24;
    }

    public String getRemainingText() {
        String time;

        // Status 1 shows the full target. Any other status uses the attached readTimeTask, and
        // with no readTimeTask the text is empty.
        if (timeStatus == 1) {
            time = targetTime + "分钟";
        } else if(readTimeTask != null){
            // The division runs first, and the subtraction then happens before the string join
            // because - and + group left to right. Example: target 30 and getReadDuration() of
            // 1,260,000 give "9分钟".
            time = getTargetTime() - readTimeTask.getReadDuration() / (60 * 1000L) + "分钟";
        }else{
            time = "";
        }
        return time;
    }

    public int getTargetTime() {
        return targetTime;
    }

    /**
     * Leaves out readTimeTask and the formatter.
     */
    @NonNull
    @Override
    public String toString() {
        return "TimeChallengeBean{" +
                "timeStatus=" + timeStatus +
                ", goldNum='" + goldNum + '\'' +
                ", targetTime=" + targetTime +
                ", multipleFactor='" + multipleFactor + '\'' +
                ", challengeStatus=" + challengeStatus +
                ", actUrl=" + actUrl +
                ", today24=" + today24 +
                '}';
    }
}
