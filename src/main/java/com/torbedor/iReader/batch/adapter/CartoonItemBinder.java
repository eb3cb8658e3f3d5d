/*
 * Fills one row of the download list for a cartoon. It sets the check box, click handling, badge,
 * author subtitle, cover built from the cartoon id, title, count and size. Row clicks and check
 * box changes report to the inherited callback. The action icon gets a CartoonMenuListener that
 * opens the delete popup, and the editing flag controls check box visibility and the status-area
 * shift.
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
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

class CartoonItemBinder extends DownloadItemHolder<ParserPaints> {
	
	CartoonItemBinder(Context context, DownloadItemLayout layout){
		super(context, layout);
	}

	@Override
	void bindItem(final DownloadItemHolder holder, final ParserPaints paints, final boolean editing) {
		holder.coverView.setBorderVisible(false);
		StateListDrawable pressBg = new StateListDrawable();
		pressBg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
		holder.itemView.setBackgroundDrawable(pressBg);
		holder.checkBox.setOnStateChangeListener(new ThreeStateCheckBox.OnStateChangeListener() {
			
			@Override
			public void onStateChanged(boolean isRight) {
				// Like the album row, a state change is stored on the model as 1 or 0 before the
				// callback runs.
				paints.setCheckStatus(isRight ? 1 : 0);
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
					// The status is taken from the check box before toggling: 1 becomes 0, and any
					// other value becomes 1.
					int status = holder.checkBox.getCheckStatus() == 1 ? 0 : 1;
					paints.setCheckStatus(status);
					holder.checkBox.toggle();
				}
				if (callback != null) {
					callback.onCheckChanged(paints);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		holder.checkBox.setCheckedStatus(paints.getCheckedStatus());
		if (editing) {
			holder.statusLayout.setTranslationX(CHECK_OFFSET);
		} else {
			holder.statusLayout.setTranslationX(0);
		}
		holder.checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
		// Every cartoon gets badge type 2; no type check is made here.
		holder.coverView.setBadgeType(2);
		holder.coverView.setVisibility(View.VISIBLE);
		// The cover URL is built from type 28 and the cartoon id, and an empty or null id becomes
		// 0. For example, the id "105" gives buildCoverUrl(28, 105).
		String coverUrl = BookshelfManager.buildCoverUrl(28, 
				STR.isEmptyNull(paints.mCartoonId) ? 0 : Integer.parseInt(paints.mCartoonId));
		Util.setCover(holder.coverView, coverUrl);
		if (!TextUtils.isEmpty(paints.mCartoonAuthor)) {
			holder.subtitleView.setText(paints.mCartoonAuthor);
			holder.subtitleView.setVisibility(View.VISIBLE);
		} else {
			holder.subtitleView.setVisibility(View.GONE);
		}
		// No placeholder is set for an empty name; the title is shown exactly as stored.
		holder.titleView.setText(paints.mCartoonName);
		holder.statusIcon.setVisibility(View.GONE);
		holder.tipView.setVisibility(View.GONE);
		// For example, a count of 8 shows "8话", four spaces, and then the size from
		// Util.fastFileSizeToM.
		holder.sizeView.setText(paints.count + "话" + "    " + Util.fastFileSizeToM(paints.storageSpace));
		holder.actionIcon.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
		holder.actionIcon.setOnClickListener(new CartoonMenuListener(this, holder, paints));
		holder.divider.getLayoutParams().height = MIN_LINE_THICKNESS;
	}
}
