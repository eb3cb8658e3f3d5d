/*
 * Fetches, for one book and a chapter id range, the list of chapter ids the server flags as
 * assets, and hands it to a callback. The caller first stores the range with setRange;
 * fetchAssetList then builds the query URL and sends a network-only request. It passes the
 * response body through parseChapterIds and posts either the list or a failure through the
 * inherited handler. The download service and path provider are looked up by book type from the
 * shared DownloadServiceProvider.
 */
package com.torbedor.iReader.cartoon.download;

import androidx.annotation.NonNull;

import com.dj.cihuai.listener.ActionListener;
import com.dj.cihuai.club.DownloadTaskBundle;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.logic.AlbumDownloadService;
import com.torbedor.iReader.core.download.logic.BaseVoiceDownloader;
import com.torbedor.iReader.core.download.logic.DownloadServiceProvider;
import com.torbedor.iReader.core.download.logic.PathProvider;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonChapterAssetLoader extends BaseVoiceDownloader {
    public static final String TAG = "ciHchNjiNBB";
    /**
     * Holds the single book id as text, sent as the bookIds query parameter.
     */
    private String bookIds;
    /**
     * Chapter id bounds for the asset query. Zero means unset, and fetchAssetList does nothing
     * while either one is zero.
     */
    private int startId, endId;

    public CartoonChapterAssetLoader(int bookType, int bookId) {
        super(bookType, bookId);
        this.bookIds = String.valueOf(bookId);
    }

    @Override
    public void fetchAssetList(ActionListener<List<Integer>> callback) {
        // An unset bound returns without invoking the callback at all, so a caller waiting on it
        // gets no answer; setRange must run first.
        if (startId == 0 || endId == 0) {
            return;
        }
        // For example, book 123 with range 1 to 20 gives URL_CARTOON_ASSET followed by
        // "bookIds=123&sid=1&eid=20", before the common parameters are appended.
        String url = URL.URL_CARTOON_ASSET + "bookIds=" + bookIds + "&sid=" + startId + "&eid=" + endId;
        url = URL.appendURLParam(url);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {
                // event 0 reports a failed request, event 5 delivers the response body
                switch (event) {
                    case 5:
                        try {
                            String jsonStr = (String) obj;
                            // A non-object entry in either array makes the cast inside
                            // parseChapterIds throw ClassCastException, which the parser does not
                            // catch. It lands in the catch below and is reported as a failure.
                            List<Integer> chapterIds = parseChapterIds(jsonStr);
                            // Result delivery is posted to the handler, so the callback runs on
                            // the handler's thread rather than inside the HTTP listener.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null list covers empty bodies, a missing "res" object,
                                    // empty arrays and malformed JSON. An empty but non-null list
                                    // still counts as success.
                                    if (chapterIds != null) {
                                        callback.onActionSuccess(chapterIds);
                                    } else {
                                        callback.onActionFailed(null);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onActionFailed(null);
                                }
                            });
                        }
                        break;
                    case 0:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onActionFailed(null);
                            }
                        });
                        break;
                }
            }
        });
        ch.getUrlString(url, HttpChannel.CacheMode.NET_ONLY.ordinal(), 1);
    }

    /**
     * Only the first entry of bookAssetList is read. Every empty or missing level yields null
     * rather than an empty list.
     */
    private List<Integer> parseChapterIds(String jsonStr) {
        if (STR.isEmptyNull(jsonStr)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject res = json.optJSONObject("res");
            if (res == null) {
                return null;
            }
            JSONArray bookAssetList = res.optJSONArray("bookAssetList");
            if (bookAssetList == null || bookAssetList.length() == 0) {
                return null;
            }
            JSONObject bookAsset = (JSONObject) bookAssetList.get(0);
            if (bookAsset == null) {
                return null;
            }
            // A book-level asset flag of true takes every chapter's cId regardless of the
            // chapter's own flag. Otherwise, only chapters whose own "asset" is true are kept.
            boolean isBookAsset = bookAsset.optBoolean("asset");
            JSONArray chapterAssetList = bookAsset.optJSONArray("chapterAssetList");
            if (chapterAssetList == null || chapterAssetList.length() == 0) {
                return null;
            }
            List<Integer> chapterIds = new ArrayList<>();
            for (int i = 0; i < chapterAssetList.length(); i++) {
                JSONObject chapterAsset = (JSONObject) chapterAssetList.get(i);
                if (chapterAsset == null) {
                    continue;
                }
                if (!isBookAsset) {
                    boolean isChapterAsset = chapterAsset.optBoolean("asset");
                    // optInt yields 0 when "cId" is absent, so such a chapter contributes id 0 if
                    // it is selected.
                    int chapterId = chapterAsset.optInt("cId");
                    // With the book flag false, the chapters {cId:5, asset:true} and {cId:6,
                    // asset:false} produce [5].
                    if (isChapterAsset) {
                        chapterIds.add(chapterId);
                    }
                } else {
                    chapterIds.add(chapterAsset.optInt("cId"));
                }
            }
            return chapterIds;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public AlbumDownloadService getDownloadTask() {
        // Resolved on every call from the provider singleton by the bookType passed to the
        // constructor.
        return DownloadServiceProvider.getInstance().getAlbumService(bookType);
    }

    @NonNull
    @Override
    public PathProvider getBookSource() {
        return DownloadServiceProvider.getInstance().getPathProvider(bookType);
    }

    /**
     * The bounds are only read on the next fetchAssetList call. A zero in either bound blocks the
     * request.
     */
    public void setRange(int startId, int endId) {
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    public void downloadChapter(boolean isFixedId, int bookFileId, String url, int progress, ActionListener<DownloadTaskBundle> listener) {
    }

    @Override
    public void downloadChapters(boolean isFixedId, ArrayList<Integer> chapterIds, String bookId, int flag, ActionListener<DownloadTaskBundle> listener) {

    }

    @Override
    public boolean isChapterDownloaded(int bookFileId, int chapterId) {
        return false;
    }

    @Override
    public void loadChapterList(int bookFileId, PluginRely.OnChapterLoadListener listener) {

    }

    @Override
    public void parseChapters(int bookId, int ti_id, String bookName, PluginRely.OnChapterLoadListener listener) {

    }

    @Override
    public void loadBookInfo(int albumId, PluginRely.OnLoadBookInfoListener listener) {

    }

    @Override
    public void reportAlbumPlay(int albumId, String bookId, int chapterId, String source) {

    }
}
