/*
 * RecyclerView adapter for a chapter's notes: each item reports its UI type, which picks the
 * holder class built for it, and binding hands the item and position to that holder. setData
 * stores the caller's list itself, and the add, clear and remove methods edit it in place without
 * notifying the RecyclerView. Until setData is called the adapter reports zero items and those
 * edits do nothing.
 */
package com.torbedor.iReader.read.ui.chap;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.listener3.ItemListener;
import com.torbedor.iReader.idea.bean.IdeaBaseBean;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.read.ui.chap.holder.BaseHolder;
import com.torbedor.iReader.read.ui.chap.holder.LocalNoteHolder;
import com.torbedor.iReader.read.ui.chap.holder.WonderfulNoteHolder;
import com.torbedor.iReader.read.ui.chap.holder.WonderfulNoteSwitchHolder;

import java.util.LinkedList;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_LOCAL_NOTE = 2;
    public static final int TYPE_LOCAL_NOTE_ALT = 3;
    public static final int TYPE_RESERVED_NOTE = 4;
    public static final int TYPE_WONDERFUL_NOTE = 5;
    public static final int TYPE_WONDERFUL_SWITCH = 6;
    private Context context;
    private List<IdeaBaseBean> items;
    private ChapNoteListener callback;
    private ItemListener listener;

    public NotesAdapter(Context context, ChapNoteListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private RecyclerView.ViewHolder createHolder(int viewType) {
        BaseHolder<IdeaBaseBean> holder = null;
        // Types 2 and 3 share LocalNoteHolder; TYPE_RESERVED_NOTE, TYPE_UNKNOWN and any type
        // without a case leave holder null, and null is returned.
        switch (viewType) {
            case TYPE_LOCAL_NOTE:
            case TYPE_LOCAL_NOTE_ALT:
                holder = new LocalNoteHolder(context, callback);
                break;
            case TYPE_WONDERFUL_NOTE:
                holder = new WonderfulNoteHolder(context, callback);
                break;
            case TYPE_WONDERFUL_SWITCH:
                holder = new WonderfulNoteSwitchHolder(context, callback);
                break;
        }
        // The listener reaches a holder only here at creation, so setListener has to come before
        // holders are built for it to apply to them.
        if (holder != null) {
            holder.setListener(listener);
        }
        return holder;
    }

    /**
     * Note values can go into the IdeaBaseBean list because the compiler accepts this addAll;
     * while no list is set the notes are dropped.
     */
    public void addItems(LinkedList<Note> list) {
        if (items != null) {
            items.addAll(list);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void removeItems(List<IdeaBaseBean> list) {
        if (items != null) {
            items.removeAll(list);
        }
    }

    public void removeItem(IdeaBaseBean item) {
        if (items != null) {
            items.remove(item);
        }
    }

    public IdeaBaseBean getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Keeps the reference, so changes made through either the caller or this adapter show up on
     * both sides.
     */
    public void setData(List<IdeaBaseBean> items) {
        this.items = items;
    }

    public List<IdeaBaseBean> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end returns TYPE_UNKNOWN instead of letting get throw
        // IndexOutOfBoundsException.
        if (items == null || position >= items.size()) {
            return TYPE_UNKNOWN;
        }
        return items.get(position).getUIType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast relies on createHolder having built every holder as a BaseHolder;
        // positions past the end are skipped.
        if (holder != null && items != null && position < items.size()) {
            ((BaseHolder<IdeaBaseBean>) holder).bindData(items.get(position), position);
        }
    }
}
