/*
 * Holds one operations campaign entry, which is filled through setters and read by the fragment's
 * pendant code. Flags are stored as raw ints and read as booleans by comparing them with
 * STATUS_ON, so 0 (the default when unset) and any value other than 1 read as false. Its time
 * check compares the stored start and end against the server time from Util.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.tools.Util;

public class OperateInfo {
    /**
     * Only STATUS_ON counts as true in the flag checks below.
     */
    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;
    /** label of the reading-time challenge float (时长挑战赛浮窗) */
    public static final String LABEL_TIME_CHALLENGE = "time_challenge";

    private int priority;
    private String code;            // 运营活动弹框图片URL
    private String title;
    private String subtitle;
    private String buttonText;
    private int sortOrder;
    private int position;
    private int transformFlag;      // 1:可以由弹框样式转悬浮挂件样式展示 0:不可以由弹框样式转悬浮挂件样式展示
    /**
     * Read only through getRawCodeSegment.
     */
    private String rawCode;
    private int closableFlag;
    private String imageUrl;
    private int dialogFlag;
    private long startTime;         // 运营活动时间区间开始时间
    private long endTime;           // 运营活动时间区间结束时间
    private String label;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getPriority() {
        return priority;
    }

    public String getCode() {
        return code;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getPosition() {
        return position;
    }

    public boolean isTransformable() {
        return transformFlag == STATUS_ON;
    }

    /**
     * Returns the 8 characters at indices 12 through 19. The string must be longer than 20
     * characters, so null, empty or exactly-20-character values return null; a 25-character value
     * returns its 13th through 20th characters.
     */
    public String getRawCodeSegment() {
        if (!TextUtils.isEmpty(rawCode) && rawCode.length() > 20){
            return rawCode.substring(12, 20);
        }

        return null;
    }

    /**
     * Returns the raw int; isClosable is the boolean reading of the same field.
     */
    public int getClosableFlag() {
        return closableFlag;
    }

    public boolean isClosable() {
        return closableFlag == STATUS_ON;
    }

    public boolean isDialog() {
        return dialogFlag == STATUS_ON;
    }

    /**
     * Both bounds are strict, so a server time equal to startTime or endTime counts as outside.
     * With both times left at 0, the window is empty and the check is false.
     */
    public boolean isInTimeWindow() {
        long serverTime = Util.getServerTime();
        return startTime < serverTime && serverTime < endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public boolean isTimeChallenge() {
        // The constant is on the left, so a null label gives false instead of throwing.
        return LABEL_TIME_CHALLENGE.equals(label);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Setters store values as given, with no checks on range or order; for example, an end time
     * before the start time simply makes isInTimeWindow false.
     */
    public void setSortOrder(int order) {
        sortOrder = order;
    }

    public void setPriority(int value) {
        priority = value;
    }

    public void setCode(String value) {
        code = value;
    }

    public void setRawCode(String value) {
        rawCode = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public void setButtonText(String value) {
        buttonText = value;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public void setClosableFlag(int flag) {
        closableFlag = flag;
    }

    public void setDialogFlag(int flag) {
        this.dialogFlag = flag;
    }

    public void setTransformFlag(int flag) {
        this.transformFlag = flag;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public void setLabel(String tag) {
        label = tag;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setEndTime(long time) {
        endTime = time;
    }
}
