/*
 * Holds one circle post card: author identity and badges, content, like and reply counts, vote
 * score, links, and optionally the circle's CircleInfo. It is filled either from a server JSON
 * object through parseFromJson, which the JSON constructor calls, or from a Parcel. Fields such as
 * bookId, position and the layout flags are assigned directly by callers. writeToParcel and the
 * Parcel constructor keep one fixed field order, and the nested CircleInfo is carried as a
 * Parcelable.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import org.json.JSONObject;

public class CardCircleBean implements Parcelable {

    public String bookId;
    public String id;
    public boolean liked;
    public String name;
    public int likeNum;
    public int replyNum;
    public boolean isAuthor;
    public boolean isAdmin;
    public String usr;
    public String source;
    public String content;
    public String avatar;
    public String avatarFrame;
    public String spaceUrl;
    public String url;
    public boolean isVip;
    public String level;
    public boolean isV;
    public String vType;
    public String ts;
    public float vote;
    public String sUrl;
    public String nick;
    public int position;
    public int commentSwitch;
    public CircleInfo circleInfo;

    public String currentAccountCreated;
    public int currentAccountVote;
    public boolean isShowVoteLayout;

    public boolean isShowTopLayout;
    public boolean isShowBottomLayout;

    public Spanned mContentSpanned;
    public CardCircleBean() {
    }

    /**
     * Returns without touching any field when given null. Missing keys fall back to org.json
     * defaults: empty string for text, false for flags and 0 for counts. vote becomes NaN because
     * optDouble returns NaN for a missing key. bookId, circleInfo, position and the display flags
     * keep whatever values they already had.
     */
    public void parseFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        id = jsonObject.optString("id");
        liked = jsonObject.optBoolean("liked");
        name = jsonObject.optString("name");
        likeNum = jsonObject.optInt("likeNum");
        replyNum = jsonObject.optInt("replyNum");
        isAuthor = jsonObject.optBoolean("isAuthor");
        isAdmin = jsonObject.optBoolean("isAdmin");
        vote = (float) jsonObject.optDouble("vote");
        usr = jsonObject.optString("usr");
        nick = jsonObject.optString("nick");
        isVip = jsonObject.optBoolean("isVip");
        level = jsonObject.optString("level");
        isV = jsonObject.optBoolean("isV");
        vType = jsonObject.optString("vType");
        source = jsonObject.optString("source");
        ts = jsonObject.optString("ts");
        content = jsonObject.optString("content");

        avatar = jsonObject.optString("avatar");
        avatarFrame = jsonObject.optString("avatarFrame");
        spaceUrl = jsonObject.optString("spaceUrl");
        url = jsonObject.optString("url");
        sUrl = jsonObject.optString("sUrl");
        nick = jsonObject.optString("nick");
    }

    /**
     * Delegates to parseFromJson, so a null object yields an instance with every field at its
     * default.
     */
    public CardCircleBean(JSONObject jsonObject) {
        parseFromJson(jsonObject);
    }

    //----------------------------------Parcelable------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeString(this.id);
        // Booleans are written as single bytes, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.replyNum);
        dest.writeByte(this.isAuthor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAdmin ? (byte) 1 : (byte) 0);
        dest.writeString(this.usr);
        dest.writeString(this.source);
        dest.writeString(this.content);
        dest.writeString(this.avatar);
        dest.writeString(this.avatarFrame);
        dest.writeString(this.spaceUrl);
        dest.writeString(this.url);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeString(this.level);
        dest.writeByte(this.isV ? (byte) 1 : (byte) 0);
        dest.writeString(this.vType);
        dest.writeString(this.ts);
        dest.writeFloat(this.vote);
        dest.writeString(this.sUrl);
        dest.writeString(this.nick);
        // writeParcelable records null as well, so a card without circle info reads back with
        // circleInfo null.
        dest.writeParcelable(this.circleInfo, flags);
        dest.writeByte(this.isShowTopLayout ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowBottomLayout ? (byte) 1 : (byte) 0);
        dest.writeInt(this.currentAccountVote);
        dest.writeString(this.currentAccountCreated);
    }

    /**
     * Must read in the same order writeToParcel writes. Inserting or moving a field on only one
     * side shifts every value after it.
     */
    protected CardCircleBean(Parcel in) {
        this.bookId = in.readString();
        this.id = in.readString();
        this.liked = in.readByte() != 0;
        this.name = in.readString();
        this.likeNum = in.readInt();
        this.replyNum = in.readInt();
        this.isAuthor = in.readByte() != 0;
        this.isAdmin = in.readByte() != 0;
        this.usr = in.readString();
        this.source = in.readString();
        this.content = in.readString();
        this.avatar = in.readString();
        this.avatarFrame = in.readString();
        this.spaceUrl = in.readString();
        this.url = in.readString();
        this.isVip = in.readByte() != 0;
        this.level = in.readString();
        this.isV = in.readByte() != 0;
        this.vType = in.readString();
        this.ts = in.readString();
        this.vote = in.readFloat();
        this.sUrl = in.readString();
        this.nick = in.readString();
        // Passing CircleInfo's class loader lets readParcelable locate that class's CREATOR.
        this.circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        this.isShowTopLayout = in.readByte() != 0;
        this.isShowBottomLayout = in.readByte() != 0;
        this.currentAccountVote = in.readInt();
        this.currentAccountCreated = in.readString();
    }

    /**
     * Creator required by Parcelable. It rebuilds cards through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CardCircleBean> CREATOR = new Parcelable.Creator<CardCircleBean>() {
        @Override
        public CardCircleBean createFromParcel(Parcel source) {
            return new CardCircleBean(source);
        }

        @Override
        public CardCircleBean[] newArray(int size) {
            return new CardCircleBean[size];
        }
    };
}
