package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Page layout of the reading page, read from the preference file of the same name. Lengths are in
 * inches.
 */
public class ReadLayout {
    private static final float DEF_PADDING_H = 0.13f;
    private static final float DEF_PADDING_V = 0.05f;
    private static final float DEF_MARGIN = 0f;
    private static final float DEF_INFOBAR_HEIGHT = 0.25f;

    public float paddingLeft;
    public float paddingRight;
    public float paddingTop;
    public float paddingBottom;
    public float marginLeft;
    public float marginRight;
    public float marginTop;
    public float marginBottom;
    public float topInfoBarHeight;
    public float bottomInfoBarHeight;
    public boolean realBookMode;

    private ReadLayout() {
    }

    /**
     * A file may keep values for one page width under "key_width"; they win over the plain key.
     * A width of 0 reads the plain keys only.
     */
    public static final ReadLayout loadLayout(String layout, int width) {
        ReadLayout ins = new ReadLayout();
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(layout, APP.getPreferenceMode());
        ins.paddingLeft = getFloat(prefs, "PaddingLeft", width, DEF_PADDING_H);
        ins.paddingRight = getFloat(prefs, "PaddingRight", width, DEF_PADDING_H);
        ins.paddingTop = getFloat(prefs, "PaddingTop", width, DEF_PADDING_V);
        ins.paddingBottom = getFloat(prefs, "PaddingBottom", width, DEF_PADDING_V);
        ins.marginLeft = getFloat(prefs, "MarginLeft", width, DEF_MARGIN);
        ins.marginRight = getFloat(prefs, "MarginRight", width, DEF_MARGIN);
        ins.marginTop = getFloat(prefs, "MarginTop", width, DEF_MARGIN);
        ins.marginBottom = getFloat(prefs, "MarginBottom", width, DEF_MARGIN);
        ins.topInfoBarHeight = getFloat(prefs, "TopInfoBarHeight", width, DEF_INFOBAR_HEIGHT);
        ins.bottomInfoBarHeight = getFloat(prefs, "BottomInfoBarHeight", width, DEF_INFOBAR_HEIGHT);
        ins.realBookMode = prefs.getBoolean("RealBookMode", false);
        return ins;
    }

    private static float getFloat(SharedPreferences prefs, String key, int width, float def) {
        float value = prefs.getFloat(key, def);
        if (width > 0) {
            value = prefs.getFloat(key + "_" + width, value);
        }
        return value;
    }
}
