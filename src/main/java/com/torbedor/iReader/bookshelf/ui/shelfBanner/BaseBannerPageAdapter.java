/*
 * A RecyclerView adapter for banner pages that can repeat its data to imitate looping. When loop
 * is on, getItemCount reports three times the data size, and every position is reduced modulo the
 * real size before the data is read, for binding, click position and view type alike. Holders come
 * from BannerHolderFactory by the item's own type, and clicks are forwarded to the listener and
 * then to the analytics tracker.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.List;

/**
 * 轮播 PageAdapter 基类
 *
 * @param <Data> 数据
 */
public class BaseBannerPageAdapter<Data extends IMultiData> extends RecyclerView.Adapter<Holder<Data>> {

    public static final int TYPE_NORMAL = 1;
    /**
     * 数据 集合
     */
    private List<Data> items;
    /**
     * With looping on, 4 items give 12 adapter positions; position 9 maps to 9 % 4 = 1.
     */
    private static final int LOOP_MULTIPLIER = 3;
    /**
     * 是否 循环滚动
     */
    private boolean loop;
    /**
     * 点击回调
     */
    private BannerPageClickListener itemClickListener;

    /**
     * 获取实际数据数量
     */
    public int getRealItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * 设置数据
     */
    public void setData(List<Data> data, boolean loop) {
        // Stores the list as given, then notifies a full change, because both the data and the
        // loop flag change getItemCount.
        items = data;
        this.loop = loop;
        notifyDataSetChanged();
    }

    /**
     * 设置 Item 点击回调
     */
    public void setOnItemClickListener(BannerPageClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 是否循环滚动
     */
    public boolean isLoop() {
        return loop;
    }

    /**
     * 设置循环滚动
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
        notifyDataSetChanged();
    }

    /**
     * onBindViewHolder
     *
     * @param position 适配器中的位置
     */
    @Override
    public void onBindViewHolder(Holder<Data> holder, int position) {

        // 按数据数量取余，使列表循环
        position = position % items.size();

        // The position is already reduced to 0..size-1 here, so the click handler reports the data
        // index, not the adapter position. It is only reached when getItemCount is above zero, so
        // items is non-null and non-empty.
        holder.bind(items.get(position));
        // A handler is attached only if a listener is set at bind time. Holders bound earlier gain
        // one only when they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ItemClickHandler(position));
        }
    }

    /**
     * Keeps the data index it was created with; the listener field is read at click time, so
     * clearing the listener later stops callbacks.
     */
    class ItemClickHandler implements View.OnClickListener {

        private int position;

        public int getPosition() {
            return position;
        }

        /**
         * Changing this alters the index passed to onItemClick on later clicks.
         */
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        private ItemClickHandler(int position) {
            this.position = position;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, which keeps the modulo in the bind and view-type
        // methods from dividing by zero.
        if (items == null || items.size() == 0) {
            return 0;
        }
        if (loop) {
            return items.size() * LOOP_MULTIPLIER;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same modulo mapping as binding, so looped copies share the view type of their
        // source item.
        return items.get(position % items.size()).getItemType();
    }

    @Override
    public Holder<Data> onCreateViewHolder(ViewGroup parent, int viewType) {
        return BannerHolderFactory.createHolder(parent, viewType);
    }
}
