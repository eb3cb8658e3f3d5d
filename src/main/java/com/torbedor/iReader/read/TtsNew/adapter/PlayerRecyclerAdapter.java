/*
 * Drives the listening page's list from HolderBean items. Each item's holder type string maps to
 * its index in TYPES, and that index picks the BaseHolder subclass that onCreateViewHolder builds.
 * Binding hands the bean and position to the holder, with payloads when there are any, and
 * recycling asks the holder to clear its data. Every holder gets the same context and presenter.
 */
package com.torbedor.iReader.read.TtsNew.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.holder.BaseHolder;
import com.torbedor.iReader.read.TtsNew.holder.ChannelCardHolderNew;
import com.torbedor.iReader.read.TtsNew.holder.PlayerAlgorithmRecommendHolder;
import com.torbedor.iReader.read.TtsNew.holder.PlayerControlHolder;
import com.torbedor.iReader.read.TtsNew.holder.PlayerHeaderHolder;
import com.torbedor.iReader.read.TtsNew.holder.PlayerRecommendHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书页的列表：头部、播放控制、推荐、广告位，按 HolderBean 的类型选 holder
 */
public class PlayerRecyclerAdapter extends RecyclerView.Adapter<BaseHolder> {

    /**
     * The index in this array is the view type, matched by the switch in onCreateViewHolder, so
     * reordering it changes which holder each bean gets.
     */
    private static final String[] TYPES = {
            HolderBean.TYPE_HEADER,
            HolderBean.TYPE_CONTROL,
            HolderBean.TYPE_RECOMMEND,
            HolderBean.TYPE_ALGORITHM_RECOMMEND,
            HolderBean.TYPE_FEED_AD
    };

    private final Context context;
    private final BasePresenter presenter;
    private List<HolderBean> data = new ArrayList<>();

    public PlayerRecyclerAdapter(Context context, BasePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public List<HolderBean> getData() {
        return data;
    }

    public void setData(List<HolderBean> data) {
        this.data = data == null ? new ArrayList<HolderBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        HolderBean bean = data.get(position);
        String type = bean == null ? null : bean.getHolderType();
        for (int i = 0; i < TYPES.length; i++) {
            // Calling equals on the constant keeps a null type from throwing.
            if (TYPES[i].equals(type)) {
                return i;
            }
        }
        // A null bean or an unknown type falls back to 0, which builds a PlayerHeaderHolder.
        return 0;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseHolder holder;
        switch (viewType) {
            case 1:
                holder = new PlayerControlHolder(context, presenter);
                break;
            case 2:
                holder = new PlayerRecommendHolder(context, presenter);
                break;
            case 3:
                holder = new PlayerAlgorithmRecommendHolder(context, presenter);
                break;
            case 4:
                holder = new ChannelCardHolderNew(context, presenter);
                break;
            default:
                holder = new PlayerHeaderHolder(context, presenter);
                break;
        }
        // Set here so every holder fills the list width, whatever layout params its own view had.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        holder.bindHolder(data.get(position), position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position, @NonNull List<Object> payloads) {
        // No payloads means a full rebind; otherwise the holder receives the payloads for a
        // partial update.
        if (payloads.isEmpty()) {
            holder.bindHolder(data.get(position), position);
        } else {
            holder.bindHolder(data.get(position), position, payloads);
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseHolder holder) {
        holder.clearData();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
