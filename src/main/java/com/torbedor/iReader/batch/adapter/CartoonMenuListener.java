/*
 * Opens the delete popup for a cartoon row when its action icon is tapped. The menu layout is
 * inflated, and the delete text is styled with a day or night background and a three-shade text
 * colour list. The focusable popup is shown next to the icon, and its delete entry gets a
 * CartoonDeleteListener that holds this listener, so it can reach the binder's callback and the
 * cartoon.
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
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadViewRefresher;
import com.torbedor.iReader.tools.Util;

class CartoonMenuListener implements View.OnClickListener {
	
	final CartoonItemBinder binder;
	final ParserPaints paints;
	final DownloadItemHolder holder;
	
	CartoonMenuListener(CartoonItemBinder binder, DownloadItemHolder holder, ParserPaints paints){
		this.binder = binder;
		this.holder = holder;
		this.paints = paints;
	}
	
	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		LayoutInflater inflater = (LayoutInflater) binder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.download_op_menu, null);
		TextView deleteTxt = (TextView) contentView.findViewById(R.id.menu_delete);
		if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
			deleteTxt.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
		} else {
			deleteTxt.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
		}
		// The shades follow the album menu: colorContent shaded at 0.65, then that result at 0.5
		// and at 0.3.
		int textColor1 = ReadViewRefresher.shadeColor(binder.context.getResources().getColor(R.color.colorContent), 0.65f);
		int textColor2 = ReadViewRefresher.shadeColor(textColor1, 0.5f);
		int textColor3 = ReadViewRefresher.shadeColor(textColor1, 0.3f);
		ColorStateList colorStateList = Util.createColorStateList(textColor1, textColor2, textColor3);
		deleteTxt.setTextColor(colorStateList);
		PopupWindow actionPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		actionPopup.setOutsideTouchable(true);
		actionPopup.setBackgroundDrawable(new BitmapDrawable());
		// The offsets are fixed: -ITEM_HEIGHT across and -ITEM_WIDTH down, the same placement the
		// album menu uses for type 26.
		actionPopup.showAsDropDown(holder.actionIcon, -DownloadItemHolder.ITEM_HEIGHT, -DownloadItemHolder.ITEM_WIDTH);
		deleteTxt.setOnClickListener(new CartoonDeleteListener(this, actionPopup));
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
}
