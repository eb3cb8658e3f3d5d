/*
 * Keeps one tracking record per book id in a process-wide map and copies a record's non-empty
 * parameters into a read-duration report map. Both methods lock on the class, so the shared map
 * and each record's parameters are only touched under that one lock.
 */
package com.torbedor.iReader.DB.iReader;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 书籍的来源追踪信息（从哪里打开的书），随阅读时长一起上报
 */
public class BookTrack {

    private static final Map<String, BookTrack> sTracks = new HashMap<>();

    private final Map<String, String> mParams = new HashMap<>();

    /**
     * 取出一本书的追踪信息，没有记录时返回空记录
     */
    public static synchronized BookTrack read(String bookId) {
        // An empty or null id gets a fresh record that is never stored, so each such call returns
        // a new, empty record; a stored id always gets back the same instance.
        BookTrack track = TextUtils.isEmpty(bookId) ? null : sTracks.get(bookId);
        if (track == null) {
            track = new BookTrack();
            if (!TextUtils.isEmpty(bookId)) {
                sTracks.put(bookId, track);
            }
        }
        return track;
    }

    /**
     * 把追踪信息写进阅读时长的上报参数
     */
    public void fillReadDuration(Map<String, String> map) {
        synchronized (BookTrack.class) {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (!TextUtils.isEmpty(e.getValue())) {
                    map.put(e.getKey(), e.getValue());
                }
            }
        }
    }
}
