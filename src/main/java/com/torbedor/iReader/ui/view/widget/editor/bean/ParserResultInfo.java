package com.torbedor.iReader.ui.view.widget.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The edited text in its saved form: the formatted content (text with emoji, image and book marks)
 * and the draft's extra data.
 */
public class ParserResultInfo implements Parcelable {

    /** 带格式标记的内容 */
    public String content;
    /** 草稿附带的数据 */
    public String draftExt;

    public ParserResultInfo() {
    }

    protected ParserResultInfo(Parcel in) {
        content = in.readString();
        draftExt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(draftExt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParserResultInfo> CREATOR = new Creator<ParserResultInfo>() {
        @Override
        public ParserResultInfo createFromParcel(Parcel in) {
            return new ParserResultInfo(in);
        }

        @Override
        public ParserResultInfo[] newArray(int size) {
            return new ParserResultInfo[size];
        }
    };
}
