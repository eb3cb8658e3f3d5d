/*
 * Keeps a lazily created singleton registry of downloaded fonts as two name-to-path maps, one
 * Chinese and one English. The constructor loads all stored entries from a preferences file. put
 * updates memory and writes through with apply, and the lookups read only the in-memory maps under
 * the instance lock.
 */
package com.torbedor.iReader.app;

import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import java.io.File;
import java.util.Map;

/**
 * 已下载字体的登记表：字体名 -> 文件路径，按用途分开（0 中文，1 英文）。
 * 登记保存在 SharedPreferences 里，启动后第一次使用时读回。
 */
public class FontMgr {

    private static final String SP_NAME = "com.torbedor.iReader.fonts";
    public static final int INDEX_CHINESE = 0;
    public static final int INDEX_ENGLISH = 1;
    /** 取全部字体 */
    public static final int INDEX_ALL = 2;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile FontMgr sInstance;

    @SuppressWarnings("unchecked")
    private final ArrayMap<String, String>[] mFonts = new ArrayMap[]{new ArrayMap<String, String>(), new ArrayMap<String, String>()};

    public static FontMgr getInstance() {
        if (sInstance == null) {
            synchronized (FontMgr.class) {
                if (sInstance == null) {
                    sInstance = new FontMgr();
                }
            }
        }
        return sInstance;
    }

    private FontMgr() {
        load();
    }

    private SharedPreferences sp() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, APP.getPreferenceMode());
    }

    /** 记录格式：key 为 "index|字体名"，value 为路径 */
    private void load() {
        for (Map.Entry<String, ?> entry : sp().getAll().entrySet()) {
            String key = entry.getKey();
            int split = key.indexOf('|');
            // Skips entries with no prefix before '|' or with a value that is not a String;
            // "1|Serif" goes to the English table under "Serif".
            if (split <= 0 || !(entry.getValue() instanceof String)) {
                continue;
            }
            int index;
            try {
                index = Integer.parseInt(key.substring(0, split));
            } catch (NumberFormatException e) {
                continue;
            }
            // Parsed indexes other than 0 or 1 are ignored.
            if (index == INDEX_CHINESE || index == INDEX_ENGLISH) {
                mFonts[index].put(key.substring(split + 1), (String) entry.getValue());
            }
        }
    }

    /** 登记字体；index 为 0 中文、1 英文 */
    public synchronized void put(String familyName, String filePath, int index) {
        if (familyName == null || familyName.length() == 0 || filePath == null) {
            return;
        }
        // Any index other than 1 is stored as Chinese, including 2. A repeated family name
        // replaces the earlier path both in memory and in the preferences.
        int i = index == INDEX_ENGLISH ? INDEX_ENGLISH : INDEX_CHINESE;
        mFonts[i].put(familyName, filePath);
        // apply writes asynchronously, but the in-memory map is already updated, so reads see the
        // change at once.
        sp().edit().putString(i + "|" + familyName, filePath).apply();
    }

    /** 字体名 -> 路径；index 为 2 时返回全部 */
    public synchronized ArrayMap<String, String> getFonts(int index) {
        // Returns a new map each time, so callers can change it without touching the registry.
        // With INDEX_ALL, an English name equal to a Chinese one overwrites it in the result.
        ArrayMap<String, String> result = new ArrayMap<>();
        if (index == INDEX_CHINESE || index == INDEX_ALL) {
            result.putAll((Map<String, String>) mFonts[INDEX_CHINESE]);
        }
        if (index == INDEX_ENGLISH || index == INDEX_ALL) {
            result.putAll((Map<String, String>) mFonts[INDEX_ENGLISH]);
        }
        return result;
    }

    /** 按文件路径查登记的字体名；没有登记时用文件名（去掉后缀） */
    public synchronized String getFontName(String filePath) {
        if (filePath == null) {
            return "";
        }
        // Searches Chinese first, then English, and returns the first name whose path is equal to
        // the given one.
        for (ArrayMap<String, String> fonts : mFonts) {
            for (int i = 0; i < fonts.size(); i++) {
                if (filePath.equals(fonts.valueAt(i))) {
                    return fonts.keyAt(i);
                }
            }
        }
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        // Strips only the last extension, so "/fonts/Kai.ttf" gives "Kai"; a name that starts with
        // its only dot is kept whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
