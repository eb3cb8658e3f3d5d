/*
 * Base class for themes that holds the context, the default and current theme names, a parser and
 * one reusable TypedValue. Its helpers resolve a resource id to its packaged file path through
 * Resources.getValue and inspect that path to tell nine-patch and XML drawables apart or to get
 * the bare file name, while subclasses supply the actual loading. The helpers write into the
 * shared mTypedValue, so it must be created first; SkinTheme creates it in initThemeVersion and
 * initVersion.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;

public abstract class AbsTheme implements ITheme {
    protected Context                 mAppContext;
    protected String                  mDefualtThemeName;
    protected String                  mThemeName;
    /**
     * Static, so one version string is shared by all theme instances.
     */
    public static String              mCurrThemeVersion = "";
    protected ThemeParser             mParser;
    protected TypedValue              mTypedValue;
    protected ArrayList<ThemeItem>    mThemeItems;

    public BitmapFactory.Options getOption() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = 240;
        // Bitmaps are treated as authored at 240 dpi and scaled to the screen: with density 2.0
        // the target is 320, giving a scale of 320/240.
        opts.inTargetDensity = (int) (mAppContext.getResources().getDisplayMetrics().density * 160);
        opts.inScaled = true;
        return opts;
    }

    protected Bitmap loadBitmap(String path, int resId) {
        return null;
    }

    protected Bitmap loadBitmap160(int resId) {
        return null;
    }

    public boolean is9PathDrawble(int resId) {
        APP.getAppContext().getResources().getValue(resId, mTypedValue, true);
        boolean result = false;
        if (!AbsTheme.isNull(mTypedValue.string)) {
            result = ((String) mTypedValue.string).endsWith(".9.png");
        }
        return result;
    }

    public boolean isXmlDrawble(int resId) {
        APP.getAppContext().getResources().getValue(resId, mTypedValue, true);
        boolean result = false;
        if (!AbsTheme.isNull(mTypedValue.string)) {
            result = ((String) mTypedValue.string).endsWith(".xml");
        }
        return result;
    }

    public String resPath(int resId) {
        String path = "";
        APP.getAppContext().getResources().getValue(resId, mTypedValue, true);
        if (!AbsTheme.isNull(mTypedValue.string)) {
            path = (String) mTypedValue.string;
            // Keeps the text after the last slash, so res/drawable/bg.9.png gives bg.9.png; a path
            // with no slash is kept whole because lastIndexOf returns -1 and the substring starts
            // at 0.
            path = path.substring(path.lastIndexOf("/") + 1, path.length());
        }
        return path;
    }

    public static boolean isNull(CharSequence str) {
        return (str == null || str.equals(""));
    }

    @Override
    public void updateThemeByThemeName(String themeName) {

    }

    @Override
    public void addThemeByThemeName(String themeName) {

    }

    @Override
    public void deleteThemeByThemeName(String themeName) {

    }

    public abstract Drawable theme(int resId);

    public abstract boolean initThemeVersion(String themeName);

    public abstract void initVersion(String themeName);

    public abstract boolean isNinePath(int resId);

    public abstract boolean isXMLDrawable(int resId);

    public abstract int loadColor(int resId);

    public abstract Bitmap getBitmapByNoState(int resId);

    public abstract Bitmap getBitmapByNoState160(int resId);

    public abstract Drawable loadDrawable(int resId);
}
