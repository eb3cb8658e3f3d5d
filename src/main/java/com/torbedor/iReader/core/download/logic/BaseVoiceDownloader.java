/*
 * Defines what a voice book downloader provides for a single book. The book type and id are fixed
 * when the object is constructed. The contract covers fee-backed chapter downloads, loading the
 * chapter list and book info, fetching the asset list, checking whether a chapter is downloaded,
 * and reporting plays. Each instance creates one Handler bound to the main looper, so
 * implementations can post listener callbacks back to the UI thread. startDownload and cancelAll
 * do nothing unless a subclass overrides them.
 */
package com.torbedor.iReader.core.download.logic;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dj.cihuai.club.DownloadTaskBundle;
import com.dj.cihuai.listener.ActionListener;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVoiceDownloader {

    protected int bookType;
    protected int bookId;
    protected Handler handler;

    public BaseVoiceDownloader(int bookType, int bookId) {
        this.bookType = bookType;
        this.bookId = bookId;
        handler = new Handler(Looper.getMainLooper());
    }

    public abstract void downloadChapter(boolean uiShow, int chapterId, String from, int pageIndex, ActionListener<DownloadTaskBundle> listener);

    public abstract void downloadChapters(boolean uiShow, ArrayList<Integer> selectedChapterIds, String from, int pageIndex, ActionListener<DownloadTaskBundle> listener);

    public abstract void loadChapterList(int requestType, PluginRely.OnChapterLoadListener listener);

    public abstract void fetchAssetList(ActionListener<List<Integer>> listener);

    public abstract boolean isChapterDownloaded(int chapterId, int filter);

    public abstract void parseChapters(int mBatchIndex, int filter, String body, PluginRely.OnChapterLoadListener listener);

    @NonNull
    public abstract AlbumDownloadService getDownloadTask();

    public abstract void loadBookInfo(int filter, PluginRely.OnLoadBookInfoListener mOnLoadBookInfoListener);

    @NonNull
    public abstract PathProvider getBookSource();

    public abstract void reportAlbumPlay(int id, String bookName, int id1, String s);

    /**
     * No-op by default; VoiceAssetDownloader overrides it to restore a pending fee action for this
     * book.
     */
    public void startDownload() {
    }

    public void cancelAll() {
    }
}
