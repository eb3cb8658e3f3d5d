/*
 * Holds one entry parsed from JSON by fastjson: book name and id, display text and location, start
 * and end times, jump and picture links, reward values and several integer type codes. Every
 * @JSONField name matches its Java field, so JSON keys map one-to-one onto fields. Fields are
 * public and most also have accessors, so values can be read or changed either way. Nothing is
 * validated. A key missing from the JSON leaves its field at the Java default of 0 or null, except
 * internetType.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class RetainUserBean {

    @JSONField(name = "bookName")
    public String bookName;

    @JSONField(name = "displayName")
    public String displayName;

    @JSONField(name = "bookId")
    public int bookId;

    /**
     * desc has no getter or setter; it is reached only through the public field and appears in
     * toString.
     */
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "endTime")
    public long endTime;
    @JSONField(name = "showStr")
    public String showStr;

    @JSONField(name = "showLocation")
    public String showLocation;

    @JSONField(name = "actionType")
    public int actionType;

    /**
     * startTime and endTime are stored as given; this class does not compare them or check that
     * one precedes the other.
     */
    @JSONField(name = "startTime")
    public long startTime;

    @JSONField(name = "id")
    public int id;

    @JSONField(name = "jumpUrl")
    public String jumpUrl;

    @JSONField(name = "showType")
    public int showType;

    /**
     * Starts at 1 rather than 0, so this value remains when the JSON has no internetType key or
     * the object is built with the default constructor.
     */
    @JSONField(name = "internetType")
    public int internetType = 1;

    @JSONField(name = "picUrl")
    public String picUrl;

    @JSONField(name = "uniqueValue")
    public String uniqueValue;
    @JSONField(name = "encStr")
    public String encStr;

    @JSONField(name = "popType")
    public int popType;

    @JSONField(name = "rankType")
    public String rankType;

    /**
     * windowType has a getter but no setter, so outside code can change it only through the public
     * field.
     */
    @JSONField(name = "windowType")
    public int windowType;

    /**
     * Stays null when the key is absent, so callers must check before iterating.
     */
    @JSONField(name = "pics")
    public ArrayList<String> pics;

    @JSONField(name = "rewardNum")
    public int rewardNum;

    @JSONField(name = "rewardType")
    public int rewardType;

    /**
     * Public string constants; nothing in this class reads them.
     */
    public static final String MONTH = "month";
    public static final String WEEK = "week";

    /**
     * Public integer constants 0 to 3; nothing in this class reads them.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    public int getRewardType() {
        return rewardType;
    }

    public int getActionType() {
        return actionType;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUniqueValue(String uniqueValue) {
        this.uniqueValue = uniqueValue;
    }

    public void setShowStr(String showStr) {
        this.showStr = showStr;
    }

    public void setPopType(int popType) {
        this.popType = popType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are visible through this
     * bean.
     */
    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setEncStr(String encStr) {
        this.encStr = encStr;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInternetType(int internetType) {
        this.internetType = internetType;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getBookId() {
        return bookId;
    }

    public int getId() {
        return id;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this bean and in
     * toString.
     */
    public ArrayList<String> getPics() {
        return pics;
    }

    public int getInternetType() {
        return internetType;
    }

    public String getRankType() {
        return rankType;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public int getPopType() {
        return popType;
    }

    public String getBookName() {
        return bookName;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getShowType() {
        return showType;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getWindowType() {
        return windowType;
    }

    public String getShowStr() {
        return showStr;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEncStr() {
        return encStr;
    }

    /**
     * Lists all 22 fields. A few labels carry an m prefix that differs from the field name, and
     * null values print as null.
     */
    @Override
    public String toString() {
        return "RetainUserBean{" +
                "showLocation='" + showLocation + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", id=" + id +
                ", showType=" + showType +
                ", internetType=" + internetType +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", displayName='" + displayName + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", popType=" + popType +
                ", desc='" + desc + '\'' +
                ", uniqueValue='" + uniqueValue + '\'' +
                ", mEncStr='" + encStr + '\'' +
                ", mBookId=" + bookId +
                ", mActionType=" + actionType +
                ", mBookName='" + bookName + '\'' +
                ", showStr='" + showStr + '\'' +
                ", windowType=" + windowType +
                ", pics=" + pics +
                ", rankType='" + rankType + '\'' +
                ", rewardType=" + rewardType +
                ", rewardNum=" + rewardNum +
                '}';
    }
}
