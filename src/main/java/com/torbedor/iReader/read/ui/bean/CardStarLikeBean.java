/*
 * Holds a book's rating score and read-count text, and turns them into display values: a bucketed
 * star level, a score string and a styled span for the read count. Its fields, including the
 * isShow flag set through setShow, are carried between components as a Parcel. writeToParcel and
 * the Parcel constructor use the same order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class CardStarLikeBean implements Parcelable {
    public double mStarScore;
    public int mStarStyle;
    public String mReadNum;
    public String mReadNumDesc;
    public String mScoreMark;
    private boolean isShow = true;

    public CardStarLikeBean() {
    }

    /**
     * Maps the score onto a few fixed star levels. A score of 0 or below gives 0, below 7.5 gives
     * 7.5, below 8.5 gives 8.0, below 9.0 gives 9.0, and anything higher gives 10.0. E.g. 8.7
     * falls into the fourth bucket and returns 9.0.
     */
    public float getStarLevel() {
        float level = 0;
        if (mStarScore <= 0) {
            return 0;
        } else if (mStarScore < 7.5) {
            level = 7.5f;
        } else if (mStarScore < 8.5) {
            level = 8.0f;
        } else if (mStarScore < 9.0) {
            level = 9.0f;
        } else {
            level = 10.0f;
        }
        return level;
    }

    /**
     * Non-positive scores show "--". Other scores use Double's string form, so 8.0 prints as
     * "8.0".
     */
    public String getStarScoreText() {
        if (mStarScore <= 0) {
            return "--";
        } else
            return String.valueOf(mStarScore);
    }

    /**
     * Builds "number description" and styles only the number part, from index 0 to its length, as
     * 24 dip bold text in spanColor. E.g. "1.2k" and "readers" give "1.2k readers" with the first
     * four characters styled. INCLUSIVE_EXCLUSIVE means text inserted at the start would join the
     * styled part.
     */
    public SpannableString buildReadNumSpan(int spanColor) {
        final int textSize = 24;
        String readNumText = mReadNum + " " + mReadNumDesc;
        if (TextUtils.isEmpty(readNumText)) return null;
        int spanLength = mReadNum.length();

        SpannableString spannableString = new SpannableString(readNumText);

        //设置字体大小
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, true)
                , 0, spanLength
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 设置字体样式为粗体
        spannableString.setSpan(new StyleSpan(Typeface.BOLD)
                , 0, spanLength
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(spanColor)
                , 0, spanLength
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setShow(boolean show) {
        this.isShow = show;
    }

    //*****************************Parcelable*********************************
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.mStarScore);
        dest.writeInt(this.mStarStyle);
        dest.writeString(this.mReadNum);
        dest.writeString(this.mReadNumDesc);
        dest.writeString(this.mScoreMark);
        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the six values in the same order writeToParcel writes them.
     */
    protected CardStarLikeBean(Parcel in) {
        this.mStarScore = in.readDouble();
        this.mStarStyle = in.readInt();
        this.mReadNum = in.readString();
        this.mReadNumDesc = in.readString();
        this.mScoreMark = in.readString();
        this.isShow = in.readByte() != 0;
    }

    public static final Creator<CardStarLikeBean> CREATOR = new Creator<CardStarLikeBean>() {
        @Override
        public CardStarLikeBean createFromParcel(Parcel source) {return new CardStarLikeBean(source);}

        @Override
        public CardStarLikeBean[] newArray(int size) {return new CardStarLikeBean[size];}
    };
}
