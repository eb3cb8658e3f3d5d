/*
 * Keeps the ConstantState of each drawable resource in a static SparseArray keyed by resource id.
 * Later requests for that id build a new Drawable from the kept state and do not load the resource
 * again.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.torbedor.iReader.app.APP;

/**
 * 听书用到的图片，读过一次就留着
 */
public class TtsDrawableUtils {

    private static final SparseArray<Drawable.ConstantState> CACHE = new SparseArray<>();

    private TtsDrawableUtils() {
    }

    public static Drawable getDrawable(int resId) {
        Drawable.ConstantState state = CACHE.get(resId);
        if (state != null) {
            return state.newDrawable(APP.getResources());
        }
        Drawable drawable = APP.getResources().getDrawable(resId);
        // A drawable with no ConstantState is returned but not cached, so it is loaded again on
        // every call.
        if (drawable != null && drawable.getConstantState() != null) {
            CACHE.put(resId, drawable.getConstantState());
        }
        return drawable;
    }
}
