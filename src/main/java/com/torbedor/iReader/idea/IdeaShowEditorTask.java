/*
 * Posted by showDialog2 after 200 ms, it reveals the editor view and focuses its text field when
 * one exists.
 */
package com.torbedor.iReader.idea;

import android.view.View;

class IdeaShowEditorTask implements Runnable {
	final IdeaDialog dialog;
	
	IdeaShowEditorTask(IdeaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.editorView.setVisibility(View.VISIBLE);
		if(dialog.editorView.getViewEditText() != null){
			dialog.editorView.getViewEditText().setFocusableInTouchMode(true);
			dialog.editorView.getViewEditText().requestFocus();
		}
	}
}
