/*
 * Abstract base for download-list rows: a RecyclerView holder over a LinearLayout whose subclasses
 * fill the row in bind and report through isAccessible whether an item is open.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.batch.model.DownloadData;

abstract class BaseDownloadHolder<T extends DownloadData> extends RecyclerView.ViewHolder {

    BaseDownloadHolder(LinearLayout delegate, Context context) {
        super(delegate);
    }

    abstract void bind(BaseDownloadHolder data, T work);

    abstract boolean isAccessible(T work);
}
