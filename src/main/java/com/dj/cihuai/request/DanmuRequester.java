/*
 * Builds the three bullet-comment requests on HttpChannel and returns each channel to the caller,
 * whose listeners get the raw answers. The parse methods then turn that answer text into maps or
 * Danmu objects. They all go through body(), which gives the body only when code is 0, so
 * unreadable and refused answers both come back as null.
 */
package com.dj.cihuai.request;

import android.net.Uri;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Requests of the cartoon bullet comments: the counts per page of a chapter, the comments of a
 * page, and posting one; and reading their answers ({code, body}).
 */
public class DanmuRequester {

    /**
     * Endpoints on URL_BASE_PHP; the book, chapter and page are appended as query parameters, or
     * sent in the body for add.
     */
    static final String URL_DANMU_COUNT = URL.URL_BASE_PHP + "/zyapi/cartoon/danmu/count";
    static final String URL_DANMU_LIST = URL.URL_BASE_PHP + "/zyapi/cartoon/danmu/list";
    static final String URL_DANMU_ADD = URL.URL_BASE_PHP + "/zyapi/cartoon/danmu/add";

    /** Counts of the chapter's pages, from the cache or the net as cacheMode says. */
    public HttpChannel requestChapterCounts(String bookId, int chapterId, int cacheMode,
                                            OnHttpEventListener listener, OnHttpCacheAvailableListener cacheListener) {
        // bookId is a string and is encoded; chapterId is an int and goes in as it is. cacheMode
        // is passed through unchanged to getUrlString.
        String url = URL.appendURLParam(URL_DANMU_COUNT) + "&bookId=" + Uri.encode(bookId) + "&chapterId=" + chapterId;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        channel.setOnHttpCacheAvailableListener(cacheListener);
        channel.getUrlString(url, cacheMode, 1);
        return channel;
    }

    /**
     * Same request as the counts, with the page added, so each page's comments are fetched and
     * cached on their own.
     */
    public HttpChannel requestDanmu(String bookId, int chapterId, int page, int cacheMode,
                                    OnHttpEventListener listener, OnHttpCacheAvailableListener cacheListener) {
        String url = URL.appendURLParam(URL_DANMU_LIST) + "&bookId=" + Uri.encode(bookId) + "&chapterId=" + chapterId
                + "&page=" + page;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        channel.setOnHttpCacheAvailableListener(cacheListener);
        channel.getUrlString(url, cacheMode, 1);
        return channel;
    }

    /**
     * The parameters are sent as a byte body, not in the url. After Uri.encode the text is plain
     * ASCII, so the default charset used by getBytes gives the same bytes.
     */
    public HttpChannel postDanmu(String content, String bookId, int chapterId, int page, OnHttpEventListener listener) {
        String body = "bookId=" + Uri.encode(bookId) + "&chapterId=" + chapterId + "&page=" + page
                + "&content=" + Uri.encode(content);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        channel.getUrlString(URL.appendURLParam(URL_DANMU_ADD), body.getBytes());
        return channel;
    }

    /** chapter id -> (page -> count), from body {chapterId: {page: count}}; null if unreadable. */
    public HashMap<Integer, HashMap<Integer, Integer>> parseChapterCounts(String json) {
        // Example: body {"12":{"1":3,"2":0}} gives {12:{1:3, 2:0}}. A chapter whose value is not
        // an object is skipped, a page value that is not a number becomes 0, and one non-numeric
        // key anywhere turns the whole result into null rather than a partial map.
        JSONObject body = body(json);
        if (body == null) {
            return null;
        }
        HashMap<Integer, HashMap<Integer, Integer>> result = new HashMap<>();
        try {
            Iterator<String> chapters = body.keys();
            while (chapters.hasNext()) {
                String chapter = chapters.next();
                JSONObject pages = body.optJSONObject(chapter);
                if (pages == null) {
                    continue;
                }
                HashMap<Integer, Integer> counts = new HashMap<>();
                Iterator<String> it = pages.keys();
                while (it.hasNext()) {
                    String page = it.next();
                    counts.put(Integer.parseInt(page), pages.optInt(page));
                }
                result.put(Integer.parseInt(chapter), counts);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    /** The comments of body {list:[...]}; null if unreadable. */
    public ArrayList<Danmu> parseDanmuList(String json) {
        JSONObject body = body(json);
        if (body == null) {
            return null;
        }
        // A body without list gives an empty list, not null, so "no comments" stays distinct from
        // a refused answer; entries that are not objects are skipped.
        JSONArray list = body.optJSONArray("list");
        ArrayList<Danmu> result = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                Danmu danmu = read(list.optJSONObject(i));
                if (danmu != null) {
                    result.add(danmu);
                }
            }
        }
        return result;
    }

    /** The comment just posted (body); null if it was refused. */
    public Danmu parseDanmu(String json) {
        // A refused or unreadable answer makes body() null, and read(null) then returns null.
        // isMine is set to true whatever the server sent.
        Danmu danmu = read(body(json));
        if (danmu != null) {
            danmu.isMine = true;
        }
        return danmu;
    }

    /**
     * A missing code counts as -1, so it is treated like a refused answer; parse errors also give
     * null.
     */
    private static JSONObject body(String json) {
        try {
            JSONObject root = new JSONObject(json);
            return root.optInt("code", -1) == 0 ? root.optJSONObject("body") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Danmu read(JSONObject o) {
        if (o == null) {
            return null;
        }
        Danmu danmu = new Danmu();
        danmu.id = o.optString("id");
        danmu.bookId = o.optString("bookId");
        danmu.chapterId = o.optString("chapterId");
        danmu.bookPage = o.optString("page");
        // A missing arc reads as 0, and a negative one is raised to 0.
        danmu.arc = Math.max(0, o.optInt("arc"));
        danmu.content = o.optString("content");
        danmu.isMine = o.optBoolean("isMine");
        // Called only after content and every other field are set.
        danmu.formatContent();
        return danmu;
    }
}
