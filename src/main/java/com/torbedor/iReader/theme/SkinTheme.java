/*
 * Theme backed by a skin directory on storage. initVersion records the theme name, passes it to
 * VolleyLoader and has SkinConfig load it; theme(resId) then builds a drawable by classifying the
 * resource's file path as XML, nine-patch or plain bitmap. initVersion must run before theme so
 * that mThemeName and mTypedValue are set. Results are null whenever the skin directory is
 * missing, a loader yields nothing or an exception occurs.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.dj.cihuai.skin.SkinConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

public final class SkinTheme extends AbsTheme {

    private SkinConfig                skinConfig;

    public SkinTheme(String defaultName, Context context) {
        mDefualtThemeName = defaultName;
        mAppContext = context;
        skinConfig = new SkinConfig();
        // The result is discarded, so construction proceeds whether or not the skin directory
        // exists.
        isSkinDirValid();
    }

    private boolean isSkinDirValid() {
        String skinDir = PATH.getSkinDir();
        boolean result = true;
        // A null or empty directory path, or one that does not exist on disk, counts as invalid.
        if ((null == skinDir) || (skinDir.equals(""))) {
            result = false;
        } else {
            File file = new File(skinDir);
            if (!file.exists()) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void doSkin(String id) {

    }

    @Override
    public boolean initThemeVersion(String id) {
        if (skinConfig == null) {
            skinConfig = new SkinConfig();
        }
        if (skinConfig == null) {
            skinConfig = new SkinConfig();
        }
        if (mTypedValue == null) {
            mTypedValue = new TypedValue();
        }
        skinConfig.readThemeVersion(id);
        // The result depends on the shared static version string, compared with "3" after
        // SkinConfig has read the version for this id.
        return "3".equals(mCurrThemeVersion);
    }

    @Override
    public void initVersion(String themeName) {
        VolleyLoader.getInstance().switchSkinName(themeName);
        mThemeName = themeName;
        // Missing helpers are created here, so this works even if initThemeVersion was never
        // called.
        if (skinConfig == null) {
            skinConfig = new SkinConfig();
        }
        if (mTypedValue == null) {
            mTypedValue = new TypedValue();
        }
        skinConfig.loadTheme(mThemeName);
    }

    @Override
    public boolean isCurrDefaultSkin(String skinName) {
        // True when no default name was given, or when the name matches it exactly.
        return (mDefualtThemeName == null || mDefualtThemeName.equals(skinName) ? true : false);
    }

    @Override
    public boolean isNinePath(int resId) {
        return is9PathDrawble(resId);
    }

    @Override
    public boolean isXMLDrawable(int resId) {
        return isXmlDrawble(resId);
    }

    @Override
    public int loadColor(int resId) {
        // Ignores the skin and reads the colour from the app's own resources.
        return APP.getResources().getColor(resId);
    }

    @Override
    public Bitmap getBitmapByNoState(int resId) {
        return null;
    }

    @Override
    public Bitmap getBitmapByNoState160(int resId) {
        return null;
    }

    @Override
    public Drawable loadDrawable(int resId) {
        return null;
    }

    @Override
    public boolean loadThemeCheckXML(int resId) {
        return false;
    }

    @Override
    public Drawable theme(int resId) {
        if (mParser == null) {
            mParser = new ThemeParser(mAppContext, this);
        }
        // 如果当前皮肤目录不存在
        if (!FILE.isDirExist(PATH.getSkinDir() + mThemeName)) {
            return null;
        }
        Drawable dr = null;
        try {
            // XML
            if (isXmlDrawble(resId)) {
                dr = loadXmlDrawable(mThemeName, resId);
                // 9Patch
            } else if (is9PathDrawble(resId)) {
                // Nine-patch images keep their chunk; toNinePatchDrawable returns null if the
                // bitmap carries none.
                Bitmap temp = getBitmapByNoState160(resId);
                if (null != temp) {
                    dr = mParser.toNinePatchDrawable(temp);
                }
            } else { // Bitmap
                Bitmap temp = getBitmapByNoState160(resId);
                if (null != temp) {
                    dr = new BitmapDrawable(temp);
                }
            }
        } catch (Exception e) {
        }
        // Any failure while classifying or loading leaves dr null, and that null is returned.
        return dr;
    }

    private Drawable loadXmlDrawable(String themeName, int resId) {
        return null;
    }
}
