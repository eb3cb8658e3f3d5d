/*
 * Handles cancellation of an IdeaDialog over the TXT reader by hiding the navigation bar and
 * restoring the browser state.
 */
package com.torbedor.iReader.idea;

import android.content.DialogInterface;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

class IdeaCancelListener implements DialogInterface.OnCancelListener {
	final IdeaDialog dialog;
	
	IdeaCancelListener(IdeaDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Other host activities get no handling here; IdeaDismissListener repeats these steps on
		// dismiss.
		if (this.dialog.activity != null && this.dialog.activity instanceof Activity_BookBrowser_TXT) {
            SystemBarUtil.closeNavigationBar(this.dialog.activity);
            this.dialog.restoreBrowserState();
		}
	}
}
