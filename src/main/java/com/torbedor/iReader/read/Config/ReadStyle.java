package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Text style of the reading page, read from the preference file of the same name. Spacings are
 * in inches, the indent in characters.
 */
public class ReadStyle {
    private static final float DEF_LINE_SPACING = 0.35f;
    private static final float DEF_SECTION_SPACING = 0.6f;
    private static final float DEF_INDENT_WIDTH = 2f;

    public float lineSpacing;
    public float sectionSpacing;
    public float indentWidth;

    private ReadStyle() {
    }

    public static final ReadStyle loadStyle(String style) {
        ReadStyle ins = new ReadStyle();
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(style, APP.getPreferenceMode());
        ins.lineSpacing = prefs.getFloat("LineSpace", DEF_LINE_SPACING);
        ins.sectionSpacing = prefs.getFloat("SectSpace", DEF_SECTION_SPACING);
        ins.indentWidth = prefs.getFloat("IndentWidth", DEF_INDENT_WIDTH);
        return ins;
    }
}
