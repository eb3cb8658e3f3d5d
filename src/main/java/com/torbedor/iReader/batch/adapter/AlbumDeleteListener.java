/*
 * Closes the album's action popup and hands its album to the item binder's callback as an item
 * click. The listener reaches that callback through the menu listener that created it, then
 * reports the click to the analytics helper.
 */
package com.torbedor.iReader.batch.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

class AlbumDeleteListener implements View.OnClickListener {
	
	final PopupWindow window;
	final AlbumMenuListener menu;
	
	AlbumDeleteListener(AlbumMenuListener menu, PopupWindow window){
		this.menu = menu;
		this.window = window;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// The popup is dismissed before the callback runs, so the menu is already closed whatever
		// the callback then does.
		window.dismiss();
		if (menu.binder.callback != null) {
			menu.binder.callback.onItemClick(menu.info);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
