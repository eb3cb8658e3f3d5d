/*
 * Fills one row of the download list for a voice album: press background, check box, badge,
 * subtitle, cover, title, count and size. Clicks on the row, changes to the check box and taps on
 * the action icon all report to the inherited callback. The action icon also gets an
 * AlbumMenuListener that opens the delete popup. The editing flag decides whether the check box
 * shows and whether the status area is shifted.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

class AlbumItemBinder extends DownloadItemHolder<VoiceAlbumInfo> {
	
	AlbumItemBinder(Context context, DownloadItemLayout layout) {
		super(context, layout);
	}

	@Override
	void bindItem(final DownloadItemHolder holder, final VoiceAlbumInfo albumInfo, final boolean editing) {
		holder.coverView.setBorderVisible(false);
		StateListDrawable pressBg = new StateListDrawable();
		pressBg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
		holder.itemView.setBackgroundDrawable(pressBg);
		// Any state change on the check box is written back to the album as 1 or 0 before the
		// callback is notified.
		holder.checkBox.setOnStateChangeListener(new ThreeStateCheckBox.OnStateChangeListener() {
			
			@Override
			public void onStateChanged(boolean isRight) {
				albumInfo.setCheckStatus(isRight ? 1 : 0);
				if (callback != null) {
					callback.onItemLongClick();
				}
			}
			
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (editing) {
					// The new status comes from the check box's state before the toggle: 1 becomes
					// 0, and any other value, including 2, becomes 1.
					int status = holder.checkBox.getCheckStatus() == 1 ? 0 : 1;
					albumInfo.setCheckStatus(status);
					holder.checkBox.toggle();
				}
				if (callback != null) {
					callback.onCheckChanged(albumInfo);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// The check box is loaded from the model on every bind, so a recycled row shows this
		// album's state rather than the previous one's.
		holder.checkBox.setCheckedStatus(albumInfo.getCheckedStatus());
		if (editing) {
			// In editing mode the status area is moved by CHECK_OFFSET to make room for the now
			// visible check box; outside editing it is reset to 0, because a recycled row may
			// still carry the shift.
			holder.statusLayout.setTranslationX(CHECK_OFFSET);
		} else {
			holder.statusLayout.setTranslationX(0);
		}
		holder.checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
		// An empty or null type counts as 0. Only 27 and 26 set a badge and subtitle; any other
		// type leaves both as they were on this view.
		int albumType = TextUtils.isEmpty(albumInfo.mAlbumType) ? 0 : Integer.parseInt(albumInfo.mAlbumType);
		if (albumType == 27) { //专辑
			holder.coverView.setBadgeType(1);
			String speakDesc = albumInfo.getAlbumSpeakerDesc();
			if (!STR.isEmpty(speakDesc)) {
				holder.subtitleView.setText(speakDesc);
				holder.subtitleView.setVisibility(View.VISIBLE);
			} else {
				holder.subtitleView.setVisibility(View.GONE);
			}
		} else if (albumType == 26) { //听书
			holder.coverView.setBadgeType(2);
			if (!TextUtils.isEmpty(albumInfo.getTingAuthor())) {
				holder.subtitleView.setText(albumInfo.getTingAuthor());
				holder.subtitleView.setVisibility(View.VISIBLE);
			} else {
				holder.subtitleView.setVisibility(View.GONE);
			}
		}
		holder.coverView.setVisibility(View.VISIBLE);
		Util.setCover(holder.coverView, albumInfo.mCoverPic);
		// The fallback is written back into the model, so the album keeps the single-space name
		// after this bind.
		if (TextUtils.isEmpty(albumInfo.mAlbumName)) {
			albumInfo.mAlbumName = " ";
		}
		holder.titleView.setText(albumInfo.mAlbumName);
		holder.statusIcon.setVisibility(View.GONE);
		holder.tipView.setVisibility(View.GONE);
		// For example, an album with count 12 shows "12集", four spaces, and then the storage size
		// formatted by Util.fastFileSizeToM.
		holder.sizeView.setText(albumInfo.count + "集" + "    " + Util.fastFileSizeToM(albumInfo.storageSpace));
		// INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
		// editing starts.
		holder.actionIcon.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
		// A new menu listener is made on each bind, so the popup always acts on the album bound
		// last.
		holder.actionIcon.setOnClickListener(new AlbumMenuListener(this, albumInfo, holder));
		holder.divider.getLayoutParams().height = MIN_LINE_THICKNESS;
	}
}
