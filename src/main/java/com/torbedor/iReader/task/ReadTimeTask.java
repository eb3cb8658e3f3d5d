/*
 * A read-time record for one day, user, chapter, format and book. It keeps the duration both as
 * plain seconds and as the xor-encoded string in time that goes into reports.
 */
package com.torbedor.iReader.task;

import java.util.Date;

/**
 * @desc 一条阅读时长记录：某天、某用户、某本书（章节）读了多少秒
 */
public class ReadTimeTask extends FeatureRecord {

    private String userName;
    private String chapterId;
    private int durationSeconds;

    /** 书籍id */
    public String bookId;
    /** 阅读类型（read、TTS、listen ...） */
    public String format;
    /** 上报用的时长，异或编码后的秒数 */
    public String time;
    /** 资源类型，可为空 */
    public String resType;

    public ReadTimeTask(Date day, String userName, String chapterId, String format, String bookId, int durationSeconds) {
        super(day);
        this.userName = userName;
        this.chapterId = chapterId;
        this.format = format;
        this.bookId = bookId;
        setDurationSeconds(durationSeconds);
        // The encoded form is computed once from the constructor argument; setDurationSeconds
        // alone leaves time unchanged, so a caller changing the duration must also call
        // setEncodedDuration.
        setEncodedDuration(ReadTaskUploader.xorEncodeInt(durationSeconds));
    }

    public String getUserName() {
        return userName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int seconds) {
        durationSeconds = seconds;
    }

    public void setEncodedDuration(String encoded) {
        time = encoded;
    }

    @Override
    public String toString() {
        // Shows plain seconds and omits time and resType.
        return "ReadTimeTask{user=" + userName + ", bookId=" + bookId + ", chapterId=" + chapterId + ", format=" + format
                + ", seconds=" + durationSeconds + "}";
    }
}
