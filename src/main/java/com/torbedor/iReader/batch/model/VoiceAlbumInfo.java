package com.torbedor.iReader.batch.model;

import android.text.TextUtils;

/**
 * A downloaded audio album or book read aloud, as the download list shows it; stored as JSON in
 * the album's folder (timeStamp: when it was last refreshed).
 */
public class VoiceAlbumInfo extends DownloadData {

    public int mVoiceAlbumId;
    public String mAlbumName;
    public String mAlbumType;
    public String mTotalPrograms;
    public String mAuthor;
    public String mPlayer;
    public String mPicUrl;
    public String mCoverPic;
    /** chapters downloaded */
    public int count;
    /** bytes on disk */
    public long storageSpace;
    public long timeStamp;

    @Override
    public String getBookId() {
        return String.valueOf(mVoiceAlbumId);
    }

    @Override
    public int getChapterId() {
        return 0;
    }

    @Override
    public int getType() {
        try {
            return TextUtils.isEmpty(mAlbumType) ? 0 : Integer.parseInt(mAlbumType);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getTitle() {
        return mAlbumName == null ? "" : mAlbumName;
    }

    /** Who reads the album. */
    public String getAlbumSpeakerDesc() {
        return TextUtils.isEmpty(mPlayer) ? "" : "主播：" + mPlayer;
    }

    /** Author and reader of a book read aloud. */
    public String getTingAuthor() {
        if (TextUtils.isEmpty(mAuthor)) {
            return TextUtils.isEmpty(mPlayer) ? "" : mPlayer;
        }
        return TextUtils.isEmpty(mPlayer) ? mAuthor : mAuthor + " / " + mPlayer;
    }
}
