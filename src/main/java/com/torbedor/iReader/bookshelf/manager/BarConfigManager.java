/*
 * Parses the cached bottom-bar JSON from SharedPreferences into a list and answers whether that
 * list is usable. initializeConfig must run before the list reflects the cache, and a missing or
 * unparsable value leaves it null.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;

import java.util.List;

/**
 * 下发的底部导航配置（JSON 列表存在 SP 中）。没有有效配置时底导用内置的默认页面。
 */
public final class BarConfigManager {

    public static final BarConfigManager INSTANCE = new BarConfigManager();

    /** 下发的底导配置 */
    public static final String KEY_GLOBAL_BAR_CONFIG = "global_bottom_bar_config";

    /**
     * Volatile so that a list swapped in by initializeConfig is seen by other threads reading it.
     */
    private volatile List<BarConfigBean> globalBarList;

    private BarConfigManager() {
    }

    /**
     * 读出缓存的底导配置
     */
    public void initializeConfig(Context context) {
        String json = SPHelper.getInstance().getString(KEY_GLOBAL_BAR_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            globalBarList = null;
            return;
        }
        try {
            globalBarList = JSON.parseArray(json, BarConfigBean.class);
        } catch (Exception e) {
            LOG.e(e);
            globalBarList = null;
        }
    }

    /**
     * 每一项都有页面名的非空列表才算有效
     */
    public boolean isGlobalConfigValid() {
        // Reads the field once into a local so a concurrent reload cannot swap the list in the
        // middle of the check.
        List<BarConfigBean> list = globalBarList;
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (BarConfigBean bean : list) {
            if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
                return false;
            }
        }
        return true;
    }

    public List<BarConfigBean> getGlobalBarList() {
        // May return null, so call isGlobalConfigValid first.
        return globalBarList;
    }
}
