/*
 * Holds the outcome of a download task and converts it to and from an Android Bundle under fixed
 * string keys. fromBundle restores only the book, chapters, URL, token, error and the download and
 * bought flags. Type, status and cache-asset state written by toBundle therefore come back at
 * their defaults.
 */
package com.dj.cihuai.club;

import android.os.Bundle;

import java.util.ArrayList;

public class DownloadTaskBundle {
    public int status;
    public int bookId;
    public ArrayList<Integer> chapterIds;
    public String mediaUrl;
    public String sourceName;
    public String token;

    public Exception error;
    public int retryCount;

    public boolean isDownload;
    public boolean isBought;
    public boolean isCacheAsset;
    public int priority;

    public String type;

    /**
     * Returns null for null input; the first chapter id is also stored on its own, as -1 when
     * there are no chapters.
     */
    public static Bundle toBundle(DownloadTaskBundle result) {
        if (result == null) return null;

        Bundle data = new Bundle();
        data.putInt("mBookId", result.bookId);
        data.putIntegerArrayList("mChapterIds", result.chapterIds);
        data.putInt("mChapterId", result.getFirstChapterId());
        data.putString("mMediaUrl", result.mediaUrl);
        data.putString("mToken", result.token);
        data.putString("mType", result.type);
        data.putSerializable("mError", result.error);
        data.putBoolean("mIsDownload", result.isDownload);
        data.putBoolean("mIsBuy", result.isBought);
        data.putBoolean("mIsCacheAsset", result.isCacheAsset);
        data.putInt("mStatus", result.status);
        return data;
    }

    public static DownloadTaskBundle fromBundle(Bundle data) {
        if (data == null) return null;

        DownloadTaskBundle result = new DownloadTaskBundle();
        result.bookId = data.getInt("mBookId");
        result.chapterIds = data.getIntegerArrayList("mChapterIds");
        result.mediaUrl = data.getString("mMediaUrl");
        result.token = data.getString("mToken");

        // The error is stored as a Serializable and is cast back to Exception only when present.
        if (data.getSerializable("mError") != null) {
            result.error = (Exception) data.getSerializable("mError");
        }

        result.isDownload = data.getBoolean("mIsDownload");
        result.isBought = data.getBoolean("mIsBuy");

        return result;
    }

    public int getFirstChapterId() {
        if (chapterIds != null && chapterIds.size() > 0) return chapterIds.get(0);
        return -1;
    }
}
