/*
 * Static hooks keyed on a FloatBinding; as written, the update hook does nothing and getFloatView
 * always returns null.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.view.View;

public final class FloatViewHelperKt {

    public static void onFloatUpdated(FloatBinding binding) {
    }

    public static View getFloatView(FloatBinding binding){

        return null;
    }
}
