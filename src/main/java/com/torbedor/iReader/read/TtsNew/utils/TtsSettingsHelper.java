/*
 * Holds the listening page's timer and speed choices as static TTSSelectBean lists, shared by
 * every page for the whole process. Timer items are fixed when the class loads. Speed items are
 * built lazily from TtsUtils labels and dropped by clearSpeedItems, so the next getSpeedItems
 * builds them again.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.util.SparseArray;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;

import java.util.ArrayList;

/**
 * 听书页的语速与定时选项
 */
public class TtsSettingsHelper {

    /** 定时停止：不开启、播完本章、若干分钟 */
    public static final ArrayList<TTSSelectBean> timerItems = new ArrayList<>();

    private static final ArrayList<TTSSelectBean> speedItems = new ArrayList<>();

    static {
        timerItems.add(new TTSSelectBean("不开启", 0));
        // -2 means stop when the chapter ends and 0 means no timer. The other values are
        // milliseconds, e.g. 15 * 60000 = 900000.
        timerItems.add(new TTSSelectBean("播完本章", -2));
        timerItems.add(new TTSSelectBean("15分钟", 15 * 60000));
        timerItems.add(new TTSSelectBean("30分钟", 30 * 60000));
        timerItems.add(new TTSSelectBean("60分钟", 60 * 60000));
        timerItems.add(new TTSSelectBean("90分钟", 90 * 60000));
    }

    private TtsSettingsHelper() {
    }

    /**
     * 语速选项，按当前插件版本的语速文案
     */
    public static ArrayList<TTSSelectBean> getSpeedItems() {
        // Filled only while empty, so labels that change in the meantime are picked up only after
        // clearSpeedItems.
        if (speedItems.isEmpty()) {
            SparseArray<String> labels = TtsUtils.getSpeedLabels();
            for (int i = 0; i < labels.size(); i++) {
                speedItems.add(new TTSSelectBean(labels.valueAt(i), labels.keyAt(i)));
            }
        }
        return speedItems;
    }

    public static void saveSpeed(TTSSelectBean bean) {
        if (bean != null) {
            // duration here holds the speed key taken from getSpeedLabels, not a time.
            ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(bean.duration);
        }
    }

    /** 页面关了：选项不再拿着旧页面的控件 */
    public static void clearSpeedItems() {
        speedItems.clear();
    }

    public static void clearTimerItems() {
        // Timer items are never rebuilt, so only their view references are nulled and the list
        // itself is kept.
        for (TTSSelectBean bean : timerItems) {
            bean.textView = null;
            bean.imageView = null;
        }
    }
}
