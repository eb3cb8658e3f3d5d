/*
 * A Parcelable data holder for an advertising banner shown on the bookshelf. Its fields are
 * written and read back in the same fixed order, and it reports item type 1.
 */
package com.torbedor.iReader.bookshelf.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

public class ShelfAdBannerBean implements IMultiData {
    public String adPosition;
    public String desc;//描述
    public int rewardType;
    public String picUrl;

    public ShelfAdBannerBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor below; if one
        // changes, the fields read back shifted.
        dest.writeString(this.adPosition);
        dest.writeString(this.desc);
        dest.writeInt(this.rewardType);
        dest.writeString(this.picUrl);
    }

    protected ShelfAdBannerBean(Parcel in) {
        this.adPosition = in.readString();
        this.desc = in.readString();
        this.rewardType = in.readInt();
        this.picUrl = in.readString();
    }

    public static final Parcelable.Creator<ShelfAdBannerBean> CREATOR = new Parcelable.Creator<ShelfAdBannerBean>() {
        @Override
        public ShelfAdBannerBean createFromParcel(Parcel source) {
            return new ShelfAdBannerBean(source);
        }

        @Override
        public ShelfAdBannerBean[] newArray(int size) {
            return new ShelfAdBannerBean[size];
        }
    };

    @Override
    public int getItemType() {
        // A fixed code of 1, where ShelfBanner reports 0, so the two kinds of IMultiData can be
        // told apart.
        return 1;
    }
}
