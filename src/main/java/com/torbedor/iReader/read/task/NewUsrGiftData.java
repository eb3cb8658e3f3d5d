/*
 * Parcelable holder of the new-user gift popup data. writeToParcel and the Parcel constructor
 * handle the same six fields in the same order: string, two doubles, string, int, then the show
 * flag as a byte. A new field must go into both at the same place, or every later field reads the
 * wrong bytes. CREATOR is what Android calls to rebuild the object from a Parcel.
 */
package com.torbedor.iReader.read.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新用户礼包（登录领现金）弹窗数据
 */
public class NewUsrGiftData implements Parcelable {

    /** 显示位置：allPage 书城和福利页，bookshelf 书架 ... */
    private String showPosition;
    /** 今日最高可领现金（元） */
    private double maxCash;
    /** 30 日累计最高可领现金（元） */
    private double monthMaxCash;
    private String jumpUrl;
    /** 需要阅读的章节数 */
    private int chapterNum;
    private boolean show;

    /**
     * Used by code that fills the object through setters. The Parcel constructor is used only by
     * CREATOR.
     */
    public NewUsrGiftData() {
    }

    protected NewUsrGiftData(Parcel in) {
        showPosition = in.readString();
        maxCash = in.readDouble();
        monthMaxCash = in.readDouble();
        jumpUrl = in.readString();
        chapterNum = in.readInt();
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        show = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(showPosition);
        dest.writeDouble(maxCash);
        dest.writeDouble(monthMaxCash);
        dest.writeString(jumpUrl);
        dest.writeInt(chapterNum);
        dest.writeByte((byte) (show ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The object carries no file descriptors, so 0 is returned.
        return 0;
    }

    public static final Creator<NewUsrGiftData> CREATOR = new Creator<NewUsrGiftData>() {
        @Override
        public NewUsrGiftData createFromParcel(Parcel in) {
            return new NewUsrGiftData(in);
        }

        @Override
        public NewUsrGiftData[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable arrays need.
            return new NewUsrGiftData[size];
        }
    };

    public String getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(String showPosition) {
        this.showPosition = showPosition;
    }

    public double getMaxCash() {
        return maxCash;
    }

    public void setMaxCash(double maxCash) {
        this.maxCash = maxCash;
    }

    public double getMonthMaxCash() {
        return monthMaxCash;
    }

    public void setMonthMaxCash(double monthMaxCash) {
        this.monthMaxCash = monthMaxCash;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * chapterNum has no getter here but is still written to and read from the Parcel.
     */
    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
