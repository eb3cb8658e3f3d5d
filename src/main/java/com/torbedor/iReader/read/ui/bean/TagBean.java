/*
 * Carries a tag's id and name between Android components as a Parcelable. writeToParcel writes the
 * two strings and the Parcel constructor reads them back in that same order, so both must change
 * together.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tag of a book card (CardBookInfoBean). The parcel layout is id, then name.
 */
public class TagBean implements Parcelable {

    private String id;
    private String name;

    /**
     * Android looks up this static CREATOR field by name to rebuild TagBean objects and arrays
     * from a parcel.
     */
    public static final Creator<TagBean> CREATOR = new Creator<TagBean>() {
        @Override
        public TagBean createFromParcel(Parcel source) {
            return new TagBean(source);
        }

        @Override
        public TagBean[] newArray(int size) {
            return new TagBean[size];
        }
    };

    /**
     * Leaves both fields null; writeString accepts null and readString gives it back.
     */
    public TagBean() {
    }

    public TagBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }
}
