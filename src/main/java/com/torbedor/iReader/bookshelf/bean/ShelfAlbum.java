/*
 * Describes one shelf album (id, name, picture, category, and an Ext holding prefix and suffix
 * text) and moves it through an Android Parcel. The Parcel constructor and readFromParcel read the
 * four strings and then the Ext in exactly the order writeToParcel writes them. Changing or adding
 * a field therefore means changing all three together, and Ext follows the same rule for its two
 * strings. ShelfAlbumCarousel joins prefix and suffix into a subtitle.
 */
package com.torbedor.iReader.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

public class ShelfAlbum implements IMultiData {
    public String id;
    public String name;
    public String pic;
    public String category;
    /**
     * Starts non-null, so prefix and suffix can be read on a new album; a parcel read replaces it
     * with whatever readParcelable returns.
     */
    public Ext ext = new Ext();

    public static class Ext implements Parcelable {
        public String prefix;
        public String suffix;

        public Ext() {}

        /**
         * Reads prefix before suffix, matching the order writeToParcel writes them.
         */
        protected Ext(Parcel in) {
            prefix = in.readString();
            suffix = in.readString();
        }

        public static final Creator<Ext> CREATOR = new Creator<Ext>() {
            @Override
            public Ext createFromParcel(Parcel in) {
                return new Ext(in);
            }

            @Override
            public Ext[] newArray(int size) {
                return new Ext[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(prefix);
            dest.writeString(suffix);
        }

        public void readFromParcel(Parcel source) {
            prefix = source.readString();
            suffix = source.readString();
        }
    }

    public ShelfAlbum() {
    }

    protected ShelfAlbum(Parcel in) {
        id = in.readString();
        name = in.readString();
        pic = in.readString();
        category = in.readString();
        // Passes Ext's class loader so readParcelable can find Ext's CREATOR.
        ext = in.readParcelable(Ext.class.getClassLoader());
    }

    public static final Creator<ShelfAlbum> CREATOR = new Creator<ShelfAlbum>() {
        @Override
        public ShelfAlbum createFromParcel(Parcel in) {
            return new ShelfAlbum(in);
        }

        @Override
        public ShelfAlbum[] newArray(int size) {
            return new ShelfAlbum[size];
        }
    };

    /**
     * Always 0, so every ShelfAlbum reports the same item type.
     */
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
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(category);
        dest.writeParcelable(ext, flags);
    }

    public void readFromParcel(Parcel source) {
        id = source.readString();
        name = source.readString();
        pic = source.readString();
        category = source.readString();
        ext = source.readParcelable(Ext.class.getClassLoader());
    }
}
