/*
 * Wraps another RecyclerView adapter and hands each view-holder call straight to it, so a list can
 * use the wrapper in place of the inner adapter. The observer is registered on the inner adapter
 * in the constructor and replays each of its change notifications on the wrapper, which keeps the
 * list in step. A null inner adapter gives an empty list.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 包一层的适配器：一切交给里面的适配器，里面的变化照样通知列表；里面为空时列表是空的
 */
public class TTSRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0 and the list has no positions to ask the
     * other methods about.
     */
    private final RecyclerView.Adapter inner;

    /**
     * Positions and payloads pass through unchanged because the wrapper shows the inner items one
     * to one, with no headers or offsets.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public TTSRecyclerViewAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        if (inner != null) {
            // Without this registration, changes notified by the inner adapter would not reach the
            // list bound to the wrapper.
            inner.registerAdapterDataObserver(observer);
        }
    }

    /**
     * Lets callers reach the inner adapter, for example to change its data; its notifications
     * still arrive through the observer.
     */
    public RecyclerView.Adapter getWrappedAdapter() {
        return inner;
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    /**
     * Unchecked because the inner adapter is a raw type; the holder passed back is one that the
     * inner adapter created in onCreateViewHolder.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        inner.onBindViewHolder(holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        inner.onBindViewHolder(holder, position, payloads);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        inner.onViewRecycled(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        inner.onViewAttachedToWindow(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        inner.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return inner == null ? 0 : inner.getItemCount();
    }
}
