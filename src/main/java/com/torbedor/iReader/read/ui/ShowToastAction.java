/*
 * Kotlin no-argument callback that shows a toast saying the feature needs the user to agree to the
 * privacy policy first, then returns null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.PluginRely;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class ShowToastAction implements Function0<Unit> {


    final BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener menuBarListener;

    ShowToastAction(BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener bookBrowserMenuBarListener) {
        this.menuBarListener = bookBrowserMenuBarListener;
    }

    @Override
    public Unit invoke() {
        PluginRely.showToast("此功能需您同意隐私政策后才可使用");
        return null;
    }
}
