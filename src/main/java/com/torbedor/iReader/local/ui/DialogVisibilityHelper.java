package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.cihuai.CacheFileUtils.FileAdapter;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the quick-jump grid of the local file page: the group titles of the file list
 * (letters, or folder names) and where each group starts.
 */
public class DialogVisibilityHelper extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> mLabels = new ArrayList<>();
    private final ArrayList<Integer> mPositions = new ArrayList<>();

    public DialogVisibilityHelper(Context context) {
        mContext = context;
    }

    /** Takes the group titles of the adapter's current list. */
    public void setFileAdapter(FileAdapter adapter) {
        mLabels.clear();
        mPositions.clear();
        List<FileItem> list = adapter == null ? null : adapter.getFileList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                FileItem item = list.get(i);
                if (item != null && item.isLabel() && item.mTitle != null) {
                    mLabels.add(item.mTitle);
                    mPositions.add(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** List position of the label's group, 0 when absent. */
    public int getPositionForLabel(String label) {
        int i = mLabels.indexOf(label);
        return i < 0 ? 0 : mPositions.get(i);
    }

    @Override
    public int getCount() {
        return mLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return mLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(mLabels.get(position));
        return view;
    }
}
