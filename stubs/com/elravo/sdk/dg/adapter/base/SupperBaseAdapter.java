// Stand-in for the debug list adapter base of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.dg.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SupperBaseAdapter extends BaseAdapter {
    private final List<Object> items = new ArrayList<>();

    protected abstract View getContentView(Context context, Object obj);

    protected abstract int getContentViewId(Context context, Object obj);

    protected abstract SupperListHolder getViewHolder(View itemView);

    protected abstract void onBindViewHolder(int position, Object object, SupperListHolder holder);

    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
        Object item = getItem(position);
        SupperListHolder holder;
        if (convertView == null) {
            Context context = parent.getContext();
            View view = getContentView(context, item);
            if (view == null) {
                view = LayoutInflater.from(context).inflate(getContentViewId(context, item), parent, false);
            }
            holder = getViewHolder(view);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (SupperListHolder) convertView.getTag();
        }
        onBindViewHolder(position, item, holder);
        return convertView;
    }
}
