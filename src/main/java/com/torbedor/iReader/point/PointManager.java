/*
 * Singleton that keeps badge counts per menu entry in memory, mirrored to SPHelper as one JSON
 * object. load replaces the in-memory map from storage, so it has to run before getPoint reflects
 * stored counts. setPoint updates the map and rewrites the whole object. All access is
 * synchronized on the instance.
 */
package com.torbedor.iReader.point;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The red points (badges) of the menu entries: a count per entry id, kept in SPHelper.
 */
public class PointManager {

    private static final String KEY_POINTS = "sp_key_menu_points";
    private static final PointManager sInstance = new PointManager();

    private final Map<String, Integer> points = new HashMap<>();

    private PointManager() {
    }

    public static PointManager getInstance() {
        return sInstance;
    }

    /**
     * Reads the stored counts.
     */
    public synchronized void load() {
        // Clearing first means a missing or unparsable value leaves no counts at all. A parse
        // error partway through keeps the keys read before it.
        points.clear();
        String content = SPHelper.getInstance().getString(KEY_POINTS, "");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Non-numeric values become 0 through optInt.
                points.put(key, json.optInt(key, 0));
            }
        } catch (Exception e) {
            LOG.E("PointManager", "load: " + e);
        }
    }

    public synchronized int getPoint(String id) {
        Integer count = points.get(id);
        return count == null ? 0 : count;
    }

    public synchronized void setPoint(String id, int count) {
        // Zero or negative counts delete the entry instead of storing it, and getPoint then
        // reports 0.
        if (count <= 0) {
            points.remove(id);
        } else {
            points.put(id, count);
        }
        SPHelper.getInstance().setString(KEY_POINTS, new JSONObject(points).toString());
    }
}
