/*
 * Holds one thirty-day task parsed from JSON and can be passed through a Parcel. parse converts
 * the server values: each flag comes from an integer where only 1 means true, and read_time
 * changes from seconds to milliseconds. ReadTaskManager uses isReceived, isNewStyle, readTime and
 * isEmpty to decide whether chapter-end or popup code gets this object.
 */
package com.torbedor.iReader.read.task;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 30 日任务（拉活回流）数据，章末与弹窗共用
 */
public class ThirtyTaskData implements Parcelable {

    /** 今日可领现金（元） */
    public float amount;
    /** 30 日累计可领现金（元） */
    public float monthAmount;
    /** 领取页地址 */
    public String url;
    /** 章末展示所需的今日阅读时长（毫秒） */
    public long readTime;
    public boolean newUser;
    /**
     * From is_received; ReadTaskManager's getters never hand out a received task.
     */
    public boolean received;
    public boolean newStyle;
    /** 触发弹窗的书籍id，只用于上报 */
    public String eventBookId;

    public ThirtyTaskData() {
    }

    /**
     * Missing numbers give 0 and a missing url an empty string. eventBookId is not read from JSON
     * and stays null here.
     */
    static ThirtyTaskData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ThirtyTaskData data = new ThirtyTaskData();
        data.amount = (float) json.optDouble("amount", 0);
        data.monthAmount = (float) json.optDouble("month_amount", 0);
        data.url = json.optString("url");
        // Converts seconds to milliseconds, so 300 becomes 300000, matching the millisecond
        // durations it is compared against.
        data.readTime = json.optLong("read_time") * 1000L;
        data.newUser = json.optInt("is_new_user") == 1;
        data.received = json.optInt("is_received") == 1;
        data.newStyle = json.optInt("new_style") == 1;
        return data;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods together.
     */
    protected ThirtyTaskData(Parcel in) {
        amount = in.readFloat();
        monthAmount = in.readFloat();
        url = in.readString();
        readTime = in.readLong();
        newUser = in.readByte() != 0;
        received = in.readByte() != 0;
        newStyle = in.readByte() != 0;
        eventBookId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(amount);
        dest.writeFloat(monthAmount);
        dest.writeString(url);
        dest.writeLong(readTime);
        // Each boolean is written as one byte, and any non-zero byte reads back as true.
        dest.writeByte((byte) (newUser ? 1 : 0));
        dest.writeByte((byte) (received ? 1 : 0));
        dest.writeByte((byte) (newStyle ? 1 : 0));
        dest.writeString(eventBookId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirtyTaskData> CREATOR = new Creator<ThirtyTaskData>() {
        @Override
        public ThirtyTaskData createFromParcel(Parcel in) {
            return new ThirtyTaskData(in);
        }

        @Override
        public ThirtyTaskData[] newArray(int size) {
            return new ThirtyTaskData[size];
        }
    };

    public boolean isNewStyle() {
        return newStyle;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isReceived() {
        return received;
    }

    public boolean hasAmount() {
        return amount > 0;
    }

    /**
     * 没有可领的金额也没有领取页
     */
    public boolean isEmpty() {
        // An empty or null url both count as no url, and an amount of 0 or less counts as no
        // amount.
        return !hasAmount() && (url == null || url.length() == 0);
    }
}
