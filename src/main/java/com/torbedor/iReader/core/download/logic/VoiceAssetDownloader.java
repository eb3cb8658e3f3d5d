/*
 * Implements the voice downloader contract mostly by delegating to shared helpers. The
 * ClubFeeHelper singleton handles chapter downloads and cancellation. ChapterCountHelper handles
 * chapter lists, book info, download checks and play reports. DownloaderFactory supplies the
 * download service and path provider for the book type. Only fetchAssetList makes its own network
 * request, delivering results on the main thread, and parseChapters hands JSON to a
 * ChapterParseTask on a new thread.
 */
package com.torbedor.iReader.core.download.logic;

import com.dj.cihuai.club.ClubFeeHelper;
import com.dj.cihuai.club.DownloadTaskBundle;
import com.dj.cihuai.listener.ActionListener;
import com.dj.cihuai.related.ChapterCountHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.model.AssetsAudio;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoiceAssetDownloader extends BaseVoiceDownloader {

    public VoiceAssetDownloader(int bookType, int bookId) {
        super(bookType, bookId);
    }

    @Override
    public void downloadChapter(final boolean uiShow, int chapterId, String from, int pageIndex, ActionListener<DownloadTaskBundle> listener) {
        // Wraps the single id in a one-element list so single-chapter and batch downloads share
        // the same fee request in downloadChapters.
        ArrayList<Integer> selectedChapterIds = new ArrayList<Integer>(1);
        selectedChapterIds.add(chapterId);
        downloadChapters(uiShow,selectedChapterIds, from, pageIndex, listener);
    }

    @Override
    public void downloadChapters(final boolean uiShow, final ArrayList<Integer> selectedChapterIds, String from, int pageIndex, ActionListener<DownloadTaskBundle> listener) {
        // The listener is passed on unchanged; this method never calls it itself.
        ClubFeeHelper.getInstance().requestFee(bookType, bookId, selectedChapterIds, from, pageIndex, uiShow,0, listener);
    }

    @Override
    public void loadChapterList(final int requestType, final PluginRely.OnChapterLoadListener listener) {
        // Passes -1 in the position where ChapterParseTask passes its album id.
        ChapterCountHelper.requestChapterList(bookType, bookId, -1,0, listener,requestType);
    }

    @Override
    public void cancelAll() {
        // Cancelling acts on the ClubFeeHelper singleton, not on any state held by this instance.
        ClubFeeHelper.getInstance().reset();
    }

    @Override
    public void fetchAssetList(final ActionListener<List<Integer>> listener) {

        // Example: with bookType 3 and bookId 1024, the URL ends in &reqType=3&id=1024 after
        // whatever appendURLParam adds.
        final StringBuilder url = new StringBuilder(URL.appendURLParam(URL.URL_VOICE_ASSET)).append("&reqType=").append(bookType).append("&id=").append(bookId);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                // Events other than 0 and 5 are ignored, so the listener hears nothing for them.
                switch (event) {
                    // request failed
                    case 0:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onActionFailed(null);
                            }
                        });
                        break;
                    // response body received
                    case 5:
                        // A failed cast or parse falls into the catch below and is reported to the
                        // listener as a failure.
                        try {
                            String data = (String) obj;
                            final AssetsAudio audio = ZYJSON.parseObject(data, AssetsAudio.class);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null parse result is also reported as failure; otherwise
                                    // the listener receives assetList as parsed.
                                    if (audio != null) {
                                        listener.onActionSuccess(audio.assetList);
                                    } else {
                                        listener.onActionFailed(null);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onActionFailed(null);
                                }
                            });
                        }
                        break;
                }
            }
        });
        // NET_ONLY is passed by its ordinal, so reordering that enum would change the request
        // mode.
        ch.getUrlString(url.toString(), HttpChannel.CacheMode.NET_ONLY.ordinal(), 1);
    }

    @Override
    public boolean isChapterDownloaded(int chapterId, int filter) {
        // Only chapterId and filter are passed, so this instance's bookId and bookType play no
        // part in the answer.
        return ChapterCountHelper.isChapterDownloaded(chapterId,filter);
    }

    @Override
    public void parseChapters(int mBatchIndex, final int filter, final String body, final PluginRely.OnChapterLoadListener listener) {
        // A null or empty body fails at once on the caller's thread, without starting a worker.
        if (STR.isEmptyNull(body)){
            listener.onError(null);
            return;
        }
        // Each call starts its own thread; mBatchIndex is unused, and filter becomes the task's
        // albumId.
        new Thread(new ChapterParseTask(this, body, listener, filter)).start();
    }

    @Override
    public void startDownload() {
        ClubFeeHelper.getInstance().restorePendingAction(bookId, -1, bookType, false);
    }

    @Override
    public AlbumDownloadService getDownloadTask() {
        // Looked up from the factory on every call rather than cached.
        return DownloaderFactory.getInstance().getDownloadService(bookType);
    }

    @Override
    public void loadBookInfo(int batchMode, PluginRely.OnLoadBookInfoListener onLoadBookInfoListener) {
        ChapterCountHelper.requestBookInfo(bookType, bookId, batchMode, onLoadBookInfoListener);
    }

    @Override
    public PathProvider getBookSource() {
        return DownloaderFactory.getInstance().getPathProvider(bookType);
    }

    @Override
    public void reportAlbumPlay(int i, String albumName, int source, String playerTag) {
        // Example: reportAlbumPlay(42, name, source, tag) puts albumId "42" in the map; source is
        // passed as a separate argument.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("albumId", String.valueOf(i)); // int type 专辑id
        params.put("albumName", albumName); // string type 专辑名
        params.put("player", playerTag); // string type 播放器名称
        ChapterCountHelper.reportPlay(source, params);
    }
}
