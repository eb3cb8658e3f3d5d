/*
 * Holds one book's card data (identity, cover, author, completion state, word count, price,
 * category and tags) and derives display text and follow eligibility from it. Callers fill the
 * fields through setters. getInfoText, getCompleteStateText, isFollowable and hasAuthorInfo then
 * read those fields. The object moves between Android components as a Parcel, so writeToParcel and
 * the Parcel constructor must handle the same fields in the same order. The tag list is carried as
 * a count followed by each TagBean's own data.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

public class CardBookInfoBean implements Parcelable {

    /**
     * Separator placed between the parts of getInfoText, padded with a space on each side.
     */
    private static final String SEPARATION_DOT=" · ";

    private String bookId;
    private String bookName;
    private String picUrl;
    private String author;
    private String completeState;
    private String wordCount;
    private String activePrice;
    private String subCategory;
    private boolean memberBookFlag;
    private int authorId;
    private String authorDJUsr;
    /**
     * Only the values 3 and 4 are checked, in isAuthorFollowed.
     */
    private int authorFollowStatus;
    private String authorAvatar;
    private List<TagBean> mTagList;
    /**
     * Parcelable requires this static creator. It rebuilds an instance through the protected
     * Parcel constructor, and newArray sizes the array the framework fills.
     */
    public static final Creator<CardBookInfoBean> CREATOR = new Creator<CardBookInfoBean>() {
                @Override
                public CardBookInfoBean createFromParcel(Parcel source) {return new CardBookInfoBean(source);}
                @Override
                public CardBookInfoBean[] newArray(int size) {return new CardBookInfoBean[size];}
            };

    public String getSubCategory() {
        return subCategory;
    }

    /**
     * Returns false when the author user name matches the current user. TextUtils.equals treats
     * two nulls as equal, so a missing author name with a null current user name also counts as
     * the current account. Otherwise the result is true only when an author user name exists and
     * the follow status is neither 3 nor 4. E.g. status 0, author "abc" and current user "xyz"
     * give true.
     */
    public boolean isFollowable() {
        boolean isCurrentAccount=TextUtils.equals(authorDJUsr, PluginRely.getUserName());
        if (isCurrentAccount){
            return false;
        }

        boolean isAuthorFollowed=isAuthorFollowed() || !hasAuthorDJUsr();
        return !isAuthorFollowed;
    }

    public void setCompleteState(String completeState) {
        this.completeState = completeState;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setMemberBookFlag(boolean memberBookFlag) {
        this.memberBookFlag = memberBookFlag;
    }

    private ArrayList<String> mAliasNameList;

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public void setAuthorDJUsr(String authorDJUsr) {
        this.authorDJUsr = authorDJUsr;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }


    public CardBookInfoBean() {
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setAuthorFollowStatus(int authorFollowStatus) {
        this.authorFollowStatus = authorFollowStatus;
    }

    public String getActivePrice() {
        return activePrice;
    }

    public String getAuthorDJUsr() {
        return authorDJUsr;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getAuthorFollowStatus() {
        return authorFollowStatus;
    }

    /**
     * Only the exact value "Y" yields the finished label. Null, "N" or any other value yields the
     * ongoing label, so the result is never empty.
     */
    public String getCompleteStateText() {
        String text="完结";
        if (!TextUtils.equals("Y",completeState)){
            text="连载中";
        }
        return  text;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Joins sub-category, state label and word count with SEPARATION_DOT, skipping empty parts.
     * The separator is added only when something is already in the builder. E.g. "Fantasy", state
     * "Y" and "120k" give "Fantasy · 完结 · 120k". With no sub-category the text starts with the
     * state label, which is always present.
     */
    public String getInfoText(){
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(getSubCategory())){
            builder.append(getSubCategory());
        }
        if (!TextUtils.isEmpty(getCompleteStateText())){
            if (builder.length()>0){
                builder.append(SEPARATION_DOT);
            }
            builder.append(getCompleteStateText());
        }
        if (!TextUtils.isEmpty(getWordCount())){
            if (builder.length()>0){
                builder.append(SEPARATION_DOT);
            }
            builder.append(getWordCount());
        }
        return builder.toString();
    }

    public ArrayList<String> getAliasNameList() {
        return mAliasNameList;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public String getAuthor() {
        return author;
    }

    public List<TagBean> getTagList() {
        return mTagList;
    }

    public void setTagList(List<TagBean> tagList) {
        this.mTagList = tagList;
    }

    public boolean hasAuthorDJUsr(){
        return !TextUtils.isEmpty(authorDJUsr);
    }

    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    /**
     * True when the author user name is non-empty or the numeric id is positive; an id of 0 or
     * below counts as absent.
     */
    public boolean hasAuthorInfo() {
        return !TextUtils.isEmpty(authorDJUsr) || authorId > 0;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean getMemberBookFlag() {
        return memberBookFlag;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setAliasNameList(ArrayList<String> aliasNameList) {
        this.mAliasNameList = aliasNameList;
    }

    public boolean isAuthorFollowed(){
        return authorFollowStatus==3 || authorFollowStatus==4;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

//*****************************Parcelable*********************************
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeString(this.bookName);
        dest.writeString(this.picUrl);
        dest.writeString(this.author);
        dest.writeString(this.completeState);
        dest.writeString(this.wordCount);
        dest.writeString(this.activePrice);
        dest.writeString(this.subCategory);
        dest.writeInt(this.authorId);
        dest.writeString(this.authorDJUsr);
        dest.writeInt(this.authorFollowStatus);
        dest.writeString(this.authorAvatar);
        // The flag is written as int 1 or 0, and the constructor reads it back by comparing with
        // 1.
        dest.writeInt(this.memberBookFlag?1:0);

        // A null list and an empty list both write a count of 0. The reader then leaves the list
        // null, so an empty list comes back as null.
        if (mTagList==null){
            dest.writeInt(0);
        }else {
            dest.writeInt(mTagList.size());
            for (TagBean TagBean : mTagList) {
                TagBean.writeToParcel(dest,flags);
            }
        }

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A change on one side must be
     * mirrored on the other, or every later field is read from the wrong position.
     */
    protected CardBookInfoBean(Parcel in) {
        this.bookId = in.readString();
        this.bookName = in.readString();
        this.picUrl = in.readString();
        this.author = in.readString();
        this.completeState = in.readString();
        this.wordCount = in.readString();
        this.activePrice = in.readString();
        this.subCategory = in.readString();
        this.authorId = in.readInt();
        this.authorDJUsr = in.readString();
        this.authorFollowStatus = in.readInt();
        this.authorAvatar = in.readString();
        this.memberBookFlag = in.readInt()==1;

        // Each TagBean constructor consumes its own share of the parcel, matching
        // TagBean.writeToParcel on the writing side.
        int size=in.readInt();
        if (size>0){
            this.mTagList=new ArrayList<>();
            for (int i = 0; i < size; i++) {
                TagBean tagBean=new TagBean(in);
                mTagList.add(tagBean);
            }
        }
    }

}
