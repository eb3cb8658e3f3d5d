/*
 * Holds one picture or album entry and passes it between screens as a Parcelable; the upload
 * screen reads its cover path and fills in its orientation and photo size from EXIF. Only the id,
 * the names, the cover URL, the count, the type, the thumbnail flag and both Uris travel through
 * the parcel, so orientation, photo size, mime type, album id and position come back at their
 * defaults.
 */
package com.torbedor.iReader.uploadicon;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbedor.iReader.app.DeviceInfor;

public class Album implements Parcelable {

    final public static int SHOW_ALUME_STYLE = 0;// 缩略图加相册的模式
    final public static int SHOW_PHOTO_STYLE = 1;// 缩略图模式
    /**
     * Intent extra keys read by the upload screen: Object for the Album or Uri, plus CROP_TYPE and
     * UPLOAD_URL.
     */
    public final static String Object = "Album";// Album名称
    public final static String CROP_TYPE = "crop_type";
    public final static String CROP_PIC = "crop_pic";
    public final static String UPLOAD_URL = "upload_url";

    public int mNum = 1;// 专辑中图片数量
    public int mAlbumId;
    public int mOrientation = 0;// 图片旋转角度
    private Uri uri_Thum;// 缩略图
    /**
     * Set only by getCoverUri, so it is written to the parcel as null unless that method was
     * called first.
     */
    private Uri uri;// 原始大图url
    public int mImageType = 0;
    public String mId;
    public String mAlbumName;
    public String mCoverUrl;
    public String mNamePic;
    public String mMimeType;
    private int mHeight;
    public int mPosition = 0;// 当前Item项
    private int mWidth;
    public int mPhotoWidth;
    public int mPhotoHeight;

    public boolean hasThum = false;

    public Album() {
    }

    public Album(String id, int count, String albumName, String coverUrl, int type) {
        mId = id;
        mAlbumId = count;
        mAlbumName = albumName;
        mCoverUrl = coverUrl;
        mImageType = type;
    }

    public Album(String id, String coverUrl, String albumName, String number, int type) {
        mId = id;
        mCoverUrl = coverUrl;
        mAlbumName = albumName;
        mNamePic = number;
        mImageType = type;
    }

    public Album(String id, String coverUrl, String albumName, String number, int type, int photoWidth, int photoHeight,
                 String photoType) {
        mId = id;
        mCoverUrl = coverUrl;
        mAlbumName = albumName;
        mNamePic = number;
        mImageType = type;
        mPhotoWidth = photoWidth;
        mPhotoHeight = photoHeight;
        mMimeType = photoType;
    }

    public Album(String path, String name, String timePic) {
        mCoverUrl = path;
        mMimeType = name;
        mNamePic = timePic;
    }

    /**
     * Album style uses a third of the display width and other styles six twenty-sixths of it: at
     * 1080 pixels that is 360 versus 249.
     */
    public int getThumbSize() {
        if (mImageType == SHOW_ALUME_STYLE) {
            return (int) (DeviceInfor.DisplayWidth() / 3);
        }
        return (int) (DeviceInfor.DisplayWidth() * 6 / 26);
    }

    public void setThumbUri(Uri uri) {
        uri_Thum = uri;
    }

    public boolean isPhotoStyle() {
        return mImageType == SHOW_PHOTO_STYLE;
    }

    public Uri getCoverUri() {
        uri = Uri.parse(mCoverUrl);
        return uri;
    }

    /**
     * Album style is 3:4, so a width of 400 gives 300; other styles are square.
     */
    public int getThumbHeight() {
        if (mImageType == SHOW_ALUME_STYLE) {
            return (int) (mWidth * 3 / 4);
        }
        return mWidth;
    }

    public Uri getThumbUri() {
        return uri_Thum;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Album)) {
            return false;
        }

        // Equality and hashCode rest only on mAlbumId, which the parcel does not carry.
        if (mAlbumId == ((Album) obj).mAlbumId) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return mAlbumId;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel exactly.
        dest.writeString(mId);
        dest.writeString(mAlbumName);
        dest.writeString(mNamePic);
        dest.writeString(mCoverUrl);
        dest.writeInt(mNum);
        dest.writeInt(mImageType);
        dest.writeValue(hasThum);
        dest.writeValue(uri);
        dest.writeValue(uri_Thum);

    }

    public static final Parcelable.Creator<Album> CREATOR = new Creator<Album>() {

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }

        @Override
        public Album createFromParcel(Parcel source) {
            Album album = new Album();
            album.mId = source.readString();
            album.mAlbumName = source.readString();
            album.mNamePic = source.readString();
            album.mCoverUrl = source.readString();
            album.mNum = source.readInt();
            album.mImageType = source.readInt();

            // Values written with writeValue are read back with readValue and cast, and the
            // Boolean is unboxed into hasThum.
            album.hasThum = (Boolean) source.readValue(getClass().getClassLoader());
            album.uri = (Uri) source.readValue(getClass().getClassLoader());
            album.uri_Thum = (Uri) source.readValue(getClass().getClassLoader());

            return album;
        }
    };
}
