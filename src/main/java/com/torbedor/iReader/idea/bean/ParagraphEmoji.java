/*
 * Parses the paragraph emoji config into a static list and fetches each icon into the emoji
 * directory as a PNG named after the emoji's id. parseEmojiConfig replaces the whole list and
 * starts the downloads. getEmojiList returns a copy, so callers can iterate over it while a new
 * config is being parsed. Both methods are synchronized on the class.
 */
package com.torbedor.iReader.idea.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 段落表情（表情广场）。配置随初始化接口下发：[{"id":1,"desc":"赞","icon":"http://..."}]，图标下载到表情目录。
 */
public class ParagraphEmoji {

    private static final List<ParagraphEmoji> sEmojis = new ArrayList<>();

    public int id;
    public String desc;
    public String iconUrl;

    public static synchronized void parseEmojiConfig(JSONArray array) {
        sEmojis.clear();
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            if (jo == null) {
                continue;
            }
            ParagraphEmoji emoji = new ParagraphEmoji();
            emoji.id = jo.optInt("id");
            emoji.desc = jo.optString("desc");
            emoji.iconUrl = jo.optString("icon");
            sEmojis.add(emoji);
            // A download starts only when the URL is non-empty and the file does not exist yet.
            // The file name depends only on the id, so a new icon URL for the same id keeps the
            // old file.
            emoji.downloadIcon();
        }
    }

    public static synchronized List<ParagraphEmoji> getEmojiList() {
        return new ArrayList<>(sEmojis);
    }

    private String getIconPath() {
        return PATH.getEmotDir() + "paragraph_emoji_" + id + ".png";
    }

    private void downloadIcon() {
        if (iconUrl == null || iconUrl.length() == 0 || FILE.isExist(getIconPath())) {
            return;
        }
        new HttpChannel().getUrlFile(iconUrl, getIconPath());
    }

    /**
     * 图标已下载
     */
    public boolean isValid() {
        // An emoji is valid only if its id is positive and its icon file exists; for example, id 0
        // is never valid.
        return id > 0 && FILE.isExist(getIconPath());
    }

    public Bitmap getBitmap() {
        return BitmapFactory.decodeFile(getIconPath());
    }
}
