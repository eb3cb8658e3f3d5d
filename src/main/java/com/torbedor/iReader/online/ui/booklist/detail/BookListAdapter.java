/*
 * Base adapter holding the entries of one book list, with the list id alongside. Subclasses supply
 * getView and read the shared mDetailList.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the book list page adapters: the entries of one list.
 */
public abstract class BookListAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected ArrayList<AbsBeanDetail> mDetailList;
    protected String mBookListId;

    public BookListAdapter(Context context, ArrayList<AbsBeanDetail> beans, String bookListId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list is replaced with an empty one, so mDetailList is never null after
        // construction or setData.
        mDetailList = beans == null ? new ArrayList<AbsBeanDetail>() : beans;
        mBookListId = bookListId;
    }

    public void setData(ArrayList<AbsBeanDetail> beans) {
        // The passed list is kept as it is, not copied, so later appends also change the caller's
        // list.
        mDetailList = beans == null ? new ArrayList<AbsBeanDetail>() : beans;
        notifyDataSetChanged();
    }

    public void appendData(ArrayList<? extends AbsBeanDetail> beans) {
        if (beans != null) {
            mDetailList.addAll(beans);
            notifyDataSetChanged();
        }
    }

    /**
     * 追加一页数据：书单条目加入列表，其余类型由子类处理
     */
    public void addData(java.util.List<?> items) {
        // Skips entries that are not AbsBeanDetail and does not call notifyDataSetChanged; the
        // caller has to do that.
        if (items == null) {
            return;
        }
        for (Object o : items) {
            if (o instanceof AbsBeanDetail) {
                mDetailList.add((AbsBeanDetail) o);
            }
        }
    }

    public ArrayList<AbsBeanDetail> getData() {
        return mDetailList;
    }

    @Override
    public int getCount() {
        return mDetailList == null ? 0 : mDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list gives null instead of throwing.
        return mDetailList == null || position < 0 || position >= mDetailList.size() ? null : mDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }
}
