/*
 * Adapts a list of download items to list rows. At construction, the adapter marks each item that
 * is downloading (status 4) or already has a task with check status 2. Chapter items are checked
 * with the batch downloader, and cartoon paints with the cartoon download manager. getView builds
 * a holder when no view is recycled, stores it in the view's tag, and binds each item through it.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.download.DownloadManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.List;

public class DownloadListAdapter<T extends DownloadData> extends BaseAdapter {
	
	private Context context;
	private List<T> items;
	
	public DownloadListAdapter(Context context, List<T> items){
		this.context = context;
		this.items = items;
		boolean isDownloading = false;
		boolean isExist = false;
		// Both flags are reset for every item, so one item's result never carries over to the
		// next.
		for (T data : items) {
			isDownloading = data.downloadStatus == 4;
			isExist = false;
			if (!STR.isEmptyNull(data.getBookId())) {
				// The cast to Object lets the instanceof check compile against a type that T's
				// bound does not relate to.
				if (((Object) data) instanceof ChapterBean) {
					try {
						// Any exception here, such as a non-numeric book id, leaves isExist false,
						// and the item is then judged only by its download status.
						isExist = BatchDownloaderManager.instance().isTaskExist(Integer.parseInt(data.getBookId()), data.getChapterId(), data.getType());
					}catch (Exception e) {
						
					}
				} else if (data instanceof CartoonPaint) {
					// A cartoon task exists when the manager returns a non-empty key for this book
					// and chapter.
					isExist = !STR.isEmptyNull(DownloadManager.getInstance().getTaskKey(data.getBookId(), data.getChapterId()));
				}
			}
			// items already downloading or queued get the "download" check state
			if (isDownloading || isExist) {
				// Items are only ever raised to 2 here; no other status is changed or cleared.
				data.mCheckStatus = 2;
			}
		}
	}
	
	/**
	 * The root gets 10dp of left padding and 16dp of right padding. ChapterBean data gets a
	 * ChapterItemHolder, and any other data gets a CartoonPaintHolder.
	 */
	private BaseDownloadHolder createHolder(Context context, T data){
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(Util.dipToPixel(context, 10), 0, Util.dipToPixel(context, 16), 0);
		root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (((Object) data) instanceof ChapterBean) {
			return new ChapterItemHolder(root, context); 
		}
		return new CartoonPaintHolder(root, context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		T data = items.get(position);
		BaseDownloadHolder holder;
		// A recycled view keeps the holder it was created with. No view types are declared, so
		// this works only while one list holds a single item class.
		if (convertView == null) {
			holder = createHolder(context, data);
			ret = holder.itemView;
			ret.setTag(holder);
		} else {
			holder = (BaseDownloadHolder) convertView.getTag();
			ret = convertView;
		}
		// Binding runs on every call, so recycled rows always show the data at this position.
		holder.bind(holder, data);
		return ret;
	}
}
