/*
 * Fetches the end-of-chapter recommendation config and caches the response body as a string in
 * SharedPreferences under KEY_END_CHAPTER_CONFIG; the requested flag blocks repeat calls while it
 * is set.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * 章尾推书的配置：启动后取一次，body 存进 SP 供阅读页章尾使用。
 */
public final class EndChapterConfigManager {

    public static final EndChapterConfigManager INSTANCE = new EndChapterConfigManager();

    public static final String KEY_END_CHAPTER_CONFIG = "end_chapter_recommend_config";
    private static final String TAG = "EndChapterRecommendedManager";

    /**
     * Set before the request goes out and cleared only on event 0, which lets the next
     * requestConfig call send again.
     */
    private boolean requested;

    private EndChapterConfigManager() {
    }

    public synchronized void requestConfig() {
        if (requested) {
            return;
        }
        requested = true;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventId, Object obj) {
                // Event 0 resets the flag and stops; only event 5 is parsed, and every other event
                // is ignored.
                if (eventId == 0) {
                    requested = false;
                    return;
                }
                if (eventId != 5) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(String.valueOf(obj));
                    // Writes only when code is 0; a missing body stores an empty string, and a
                    // non-zero code leaves the previous cache untouched.
                    if (object.optInt("code", -1) == 0) {
                        JSONObject body = object.optJSONObject("body");
                        SPHelper.getInstance().setString(KEY_END_CHAPTER_CONFIG, body == null ? "" : body.toString());
                    }
                } catch (Exception e) {
                    LOG.E(TAG, "章尾推书配置解析失败", e);
                }
            }
        });
        channel.getUrlString(PluginRely.appendURLParam(URL.URL_RECOMMEND_BOOKS));
    }
}
