/*
 * Opens a small popup with a delete entry when an album row's action icon is tapped. The menu
 * layout is inflated, and the delete text gets a night or day background from the general config
 * and a three-shade text colour list. The popup is then shown next to the icon, with a vertical
 * offset chosen by the album type. The delete entry gets an AlbumDeleteListener that holds this
 * listener, so it can reach the binder's callback and the album.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadViewRefresher;
import com.torbedor.iReader.tools.Util;

class AlbumMenuListener implements View.OnClickListener {

	final AlbumItemBinder binder;
	final VoiceAlbumInfo info;
	final DownloadItemHolder holder;
	
	AlbumMenuListener(AlbumItemBinder binder, VoiceAlbumInfo info, DownloadItemHolder holder){
		this.binder = binder;
		this.info = info;
		this.holder = holder;
	}
	
	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		LayoutInflater inflater = (LayoutInflater) binder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.download_op_menu, null);
		TextView deleteTxt = (TextView) contentView.findViewById(R.id.menu_delete);
		if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
			deleteTxt.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
		} else {
			deleteTxt.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
		}
		// All three shades come from colorContent: the first at factor 0.65, and the second and
		// third at 0.5 and 0.3 of that first shade.
		int textColor1 = ReadViewRefresher.shadeColor(binder.context.getResources().getColor(R.color.colorContent), 0.65f);
		int textColor2 = ReadViewRefresher.shadeColor(textColor1, 0.5f);
		int textColor3 = ReadViewRefresher.shadeColor(textColor1, 0.3f);
		ColorStateList colorStateList = Util.createColorStateList(textColor1, textColor2, textColor3);
		deleteTxt.setTextColor(colorStateList);
		// The last argument makes the popup focusable.
		PopupWindow actionPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		actionPopup.setOutsideTouchable(true);
		actionPopup.setBackgroundDrawable(new BitmapDrawable());
		// Type 26 lifts the popup by ITEM_WIDTH; type 27 and every other type lift it by
		// ITEM_HEIGHT.
		int mY = -DownloadItemHolder.ITEM_HEIGHT;
		if (26 == info.getType()) { //听书
			mY = -DownloadItemHolder.ITEM_WIDTH;
		} else if (27 == info.getType()) { //专辑
			mY = -DownloadItemHolder.ITEM_HEIGHT;
		}
		// The horizontal offset is always -ITEM_HEIGHT, whatever the type.
		actionPopup.showAsDropDown(holder.actionIcon, -DownloadItemHolder.ITEM_HEIGHT, mY);
		// The delete listener gets this popup so that it can dismiss it on click.
		deleteTxt.setOnClickListener(new AlbumDeleteListener(this, actionPopup));
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
