/*
 * Holds a circle's counters and link: topic and reply counts, fans as text, and total and comment
 * totals. It also formats the comment total for display. It travels nested inside CardCircleBean
 * as a Parcel, so writeToParcel and the Parcel constructor keep one fixed field order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class CircleInfo implements Parcelable {
    public int topicNum;
    public int replyNum;
    /**
     * Kept as a string, unlike the other counts, so it is shown as received.
     */
    public String fansNum;
    public String circleId;
    public String url;
    public int totalNum;
    public int commentTotalNum;

    public CircleInfo() {
    }

    public String getCircleId() {
        return circleId;
    }

    /**
     * Counts of 10000 and above are divided by 10000, rounded half-up to at most one decimal, and
     * given the 万 suffix. Smaller counts, including negatives, print as plain digits. E.g. 12345
     * gives 1.2345, shown as "1.2万", while 9999 stays "9999". The number instance uses the default
     * locale, so grouping and decimal separators follow it.
     */
    public String getCommentTotalText() {
        if (commentTotalNum >= 10000) {
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(1);
            nf.setRoundingMode(RoundingMode.HALF_UP);
            return nf.format(commentTotalNum * 1.0 / (10000)) + "万";
        }
        return String.valueOf(commentTotalNum);
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public String getUrl() {
        return url;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public int getReplyNum() {
        return replyNum;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.topicNum);
        dest.writeInt(this.replyNum);
        dest.writeString(this.fansNum);
        dest.writeString(this.circleId);
        dest.writeString(this.url);
        dest.writeInt(this.totalNum);
        dest.writeInt(this.commentTotalNum);
    }

    /**
     * Reads the seven values in the same order writeToParcel writes them.
     */
    protected CircleInfo(Parcel in) {
        this.topicNum = in.readInt();
        this.replyNum = in.readInt();
        this.fansNum = in.readString();
        this.circleId = in.readString();
        this.url = in.readString();
        this.totalNum = in.readInt();
        this.commentTotalNum = in.readInt();
    }

    /**
     * Creator required by Parcelable. It rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<CircleInfo> CREATOR = new Creator<CircleInfo>() {
        @Override
        public CircleInfo createFromParcel(Parcel source) {return new CircleInfo(source);}

        @Override
        public CircleInfo[] newArray(int size) {return new CircleInfo[size];}
    };
}
