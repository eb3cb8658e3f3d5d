package com.dj.cihuai.related;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chapter lists and album info of audio books (types 26/27) from the server. Every loaded list
 * leaves its chapter count behind, which the update check compares with the online count.
 */
public class ChapterCountHelper {

    private static final String TAG = "ChapterCountHelper";

    static final String URL_CHAPTER_LIST = URL.URL_BASE_PHP + "/zyapi/voice/chapterList";
    static final String URL_ALBUM_INFO = URL.URL_BASE_PHP + "/zyapi/voice/albumInfo";
    static final String URL_PLAY_REPORT = URL.URL_BASE_PHP + "/zyapi/voice/playReport";

    private static final String SP_NAME = "voice_chapter_count";

    /** chapter id -> {album id, type} of the lists loaded so far. */
    private static final Map<Integer, int[]> sChapterOwners = new HashMap<>();

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** Chapter count of the last list loaded for this book; 0 when none was loaded. */
    public static int getChapterCount(int type, int bookId) {
        return prefs().getInt(type + "_" + bookId, 0);
    }

    /**
     * Adds an album to the shelf. albumInfo holds albumId, albumName and the author under "player".
     */
    public static void update(int type, HashMap<String, String> albumInfo) {
        if (albumInfo == null) {
            return;
        }
        albumInfo.put("type", String.valueOf(type));
        PluginRely.add2Bookshelf(albumInfo);
    }

    /**
     * Loads the chapter list (one page, or all with page 0) with the given cache mode. The listener,
     * when given, gets onFinish with the json and the parsed chapters on the main thread, or
     * onError.
     */
    public static void requestChapterList(final int bookType, final int bookId, int albumId, int page,
                                          final PluginRely.OnChapterLoadListener listener, int requestType) {
        StringBuilder url = new StringBuilder(URL.appendURLParam(URL_CHAPTER_LIST));
        url.append("&type=").append(bookType).append("&bookId=").append(bookId);
        if (albumId > 0) {
            url.append("&albumId=").append(albumId);
        }
        url.append("&page=").append(page);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                if (event == 0) {
                    postError(listener, data);
                } else if (event == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        if (json.optInt("code", -1) != 0) {
                            postError(listener, json.optString("msg"));
                            return;
                        }
                        JSONArray body = json.optJSONArray("body");
                        final String bodyJson = body == null ? "[]" : body.toString();
                        final List<ChapterBean> chapters = JSON.parseArray(bodyJson, ChapterBean.class);
                        remember(bookType, bookId, chapters);
                        if (listener != null) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFinish(bookId, bookType, bodyJson, chapters);
                                }
                            });
                        }
                    } catch (Exception e) {
                        LOG.E(TAG, "chapter list: " + e.getMessage());
                        postError(listener, null);
                    }
                }
            }
        });
        channel.getUrlString(url.toString(), requestType, 1);
    }

    /** Whether the chapter of a loaded list is on disk; filter is the album id, or 0 for the owner known from the list. */
    public static boolean isChapterDownloaded(int chapterId, int filter) {
        int[] owner;
        synchronized (sChapterOwners) {
            owner = sChapterOwners.get(chapterId);
        }
        if (owner == null) {
            return false;
        }
        int albumId = filter > 0 ? filter : owner[0];
        return BatchDownloaderManager.instance().isDownloaded(albumId, chapterId, owner[1]);
    }

    /** Loads the album info; the listener gets the body json, or onActionFailed, on the main thread. */
    public static void requestBookInfo(int bookType, int bookId, int batchMode, final PluginRely.OnLoadBookInfoListener listener) {
        String url = URL.appendURLParam(URL_ALBUM_INFO) + "&type=" + bookType + "&bookId=" + bookId + "&batchMode=" + batchMode;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                if (event != 0 && event != 5 || listener == null) {
                    return;
                }
                String body = null;
                if (event == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        if (json.optInt("code", -1) == 0 && json.optJSONObject("body") != null) {
                            body = json.optJSONObject("body").toString();
                        }
                    } catch (Exception e) {
                        LOG.E(TAG, "album info: " + e.getMessage());
                    }
                }
                final String result = body;
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onActionSuccess(result);
                        } else {
                            listener.onActionFailed(null);
                        }
                    }
                });
            }
        });
        channel.getUrlString(url);
    }

    /** Reports an album play (albumId, albumName, player) with its source. */
    public static void reportPlay(int source, HashMap<String, String> params) {
        StringBuilder url = new StringBuilder(URL.appendURLParam(URL_PLAY_REPORT));
        url.append("&source=").append(source);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.append('&').append(e.getKey()).append('=').append(android.net.Uri.encode(e.getValue()));
            }
        }
        new HttpChannel().getUrlString(url.toString());
    }

    private static void remember(int bookType, int bookId, List<ChapterBean> chapters) {
        List<ChapterBean> list = chapters == null ? new ArrayList<ChapterBean>() : chapters;
        prefs().edit().putInt(bookType + "_" + bookId, list.size()).apply();
        synchronized (sChapterOwners) {
            for (ChapterBean bean : list) {
                sChapterOwners.put(bean.mChapterId, new int[]{bookId, bookType});
            }
        }
    }

    private static void postError(final PluginRely.OnChapterLoadListener listener, final Object data) {
        if (listener == null) {
            return;
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(data);
            }
        });
    }
}
