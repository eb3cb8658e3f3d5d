/*
 * Abstract list adapter for chapter screens that keeps its own copy of the items, answers
 * BaseAdapter's count and position lookups from that copy, and leaves view building to subclasses
 * through the shared inflater and the viewType given at construction.
 */
package com.torbedor.iReader.read.ui.chap;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

public abstract class ChapterBaseAdapter extends BaseAdapter {
	protected int viewType;
	protected LayoutInflater inflater; 
	protected List items=new ArrayList();
	/**
	 * Copies model instead of keeping it, so later edits to the caller's list do not reach the
	 * adapter; a null model leaves the list empty.
	 */
	public ChapterBaseAdapter(List model, int viewType) {
		if (model != null) {
			items.clear();
			items.addAll(model);
		}
		inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.viewType=viewType;
	}
	public void clear() {
		if (items != null) {
			items.clear();
		}
	}
	public List getItems() {
		return items;
	}
	public boolean removeItem(Object item) {
		return items.remove(item);
	}
	public void setItems(List items) {
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
		}
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
}
