/*
 * Shows a toast when back navigation returns to the default bottom tab, skipping an absent or
 * finishing activity.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

/**
 * 返回键从别的底导切回默认底导时的提示
 */
public final class DefaultTabBackHelper {

    private DefaultTabBackHelper() {
    }

    public static void onBackToDefaultTab(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        APP.showToast(R.string.shelf_back_default_tab);
    }
}
