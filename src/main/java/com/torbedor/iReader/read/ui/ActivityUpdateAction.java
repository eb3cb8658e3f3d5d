/*
 * Kotlin no-argument callback that, when invoked, reports the privacy policy as agreed through
 * PrivacyDialogs and returns null; the menu bar listener passed in is only stored.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class ActivityUpdateAction implements Function0<Unit> {


    final BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener menuBarListener;

    ActivityUpdateAction(BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener bookBrowserMenuBarListener) {
        this.menuBarListener = bookBrowserMenuBarListener;
    }

    @Override
    public Unit invoke() {
        PrivacyDialogs.onPrivacyAgreed();
        return null;
    }
}
