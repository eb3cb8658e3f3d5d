package com.torbedor.iReader.local.fileindex;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the letter grid of LabelDialog: the group titles of an index list, each leading to
 * the position of its header.
 */
public class DialogVisibilityHelper extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> mLabels = new ArrayList<>();
    private final ArrayList<Integer> mPositions = new ArrayList<>();

    public DialogVisibilityHelper(Context context, List<FileIndexItem> items) {
        mContext = context;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                FileIndexItem item = items.get(i);
                if (item.isLabel()) {
                    mLabels.add(String.valueOf(item.mTitle));
                    mPositions.add(i);
                }
            }
        }
    }

    /** List position of the label's header, -1 when absent. */
    public int getPositionForLabel(String label) {
        int i = mLabels.indexOf(label);
        return i < 0 ? -1 : mPositions.get(i);
    }

    @Override
    public int getCount() {
        return mLabels.size();
    }

    @Override
    public String getItem(int position) {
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
        view.setText(getItem(position));
        return view;
    }
}
