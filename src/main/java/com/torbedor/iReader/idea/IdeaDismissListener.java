/*
 * Handles dismissal of an IdeaDialog over the TXT reader by hiding the navigation bar and
 * re-enabling TTS page turning.
 */
package com.torbedor.iReader.idea;

import android.content.DialogInterface;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

class IdeaDismissListener implements DialogInterface.OnDismissListener {
	final IdeaDialog dialog;
	
	IdeaDismissListener(IdeaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any other host activity is left untouched.
		if (this.dialog.activity != null && this.dialog.activity instanceof Activity_BookBrowser_TXT) {
            SystemBarUtil.closeNavigationBar(this.dialog.activity);
			this.dialog.restoreBrowserState();
		}
	}
}
