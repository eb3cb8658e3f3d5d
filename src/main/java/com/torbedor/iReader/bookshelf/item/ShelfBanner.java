/*
 * A Parcelable banner entry that promotes a book, with its cover, name, tags, description and id.
 * It reports item type 0. writeToParcel and the Parcel constructor handle the seven fields in the
 * same order, so the pair round-trips.
 */
package com.torbedor.iReader.bookshelf.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

import java.util.ArrayList;

public class ShelfBanner implements IMultiData {
    public String mCoverUrl;
    public String mBookName;
    public ArrayList<String> mTags;
    public String mBookDesc;
    public String mEncStr;
    public int mBookId;
    public String mHotTips;

    public ShelfBanner() {
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCoverUrl);
        dest.writeString(this.mBookName);
        // Paired with createStringArrayList on the read side. A null list is written as a length
        // of -1 and comes back as null.
        dest.writeStringList(this.mTags);
        dest.writeString(this.mBookDesc);
        dest.writeString(this.mEncStr);
        dest.writeInt(this.mBookId);
        dest.writeString(this.mHotTips);
    }

    protected ShelfBanner(Parcel in) {
        this.mCoverUrl = in.readString();
        this.mBookName = in.readString();
        this.mTags = in.createStringArrayList();
        this.mBookDesc = in.readString();
        this.mEncStr = in.readString();
        this.mBookId = in.readInt();
        this.mHotTips = in.readString();
    }

    public static final Parcelable.Creator<ShelfBanner> CREATOR = new Parcelable.Creator<ShelfBanner>() {
        @Override
        public ShelfBanner createFromParcel(Parcel source) {
            return new ShelfBanner(source);
        }

        @Override
        public ShelfBanner[] newArray(int size) {
            return new ShelfBanner[size];
        }
    };
}
