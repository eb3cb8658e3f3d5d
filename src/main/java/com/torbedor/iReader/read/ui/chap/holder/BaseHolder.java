package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.listener3.ItemListener;

/**
 * A row of the notes list (NotesAdapter). The views are looked up once in createHolder; bindData
 * keeps the item and its position, and callback hears the row's clicks.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    protected Context context;
    protected View rootView;
    protected ItemListener callback;
    protected T data;
    protected int position;

    public BaseHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        createHolder(rootView);
    }

    protected abstract void createHolder(View rootView);

    /** Colors the row after the reader's theme. */
    protected void applyColors() {
    }

    public void setListener(ItemListener listener) {
        this.callback = listener;
    }

    public void bindData(T data, int position) {
        this.data = data;
        this.position = position;
    }
}
