/*
 * Fills RecyclerView rows with recommended books and reports each row's exposure and clicks to an
 * ItemListener. setData replaces the adapter's own list and refreshes every row.
 * onCreateViewHolder inflates a row, and BookViewHolder.bind fills the cover, title, score,
 * description and a joined detail line. BookViewHolder is an inner class, so it reads the
 * adapter's current itemListener at bind time and at click time.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.dj.cihuai.recommend.bean.RecommendBookBean2;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.util.ListJoiner;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class RetentionRecommendBooksAdapter extends RecyclerView.Adapter<RetentionRecommendBooksAdapter.BookViewHolder> {
    /**
     * Owned by the adapter; setData copies the entries in, so later changes to the caller's list
     * are not seen until setData is called again.
     */
    private final List<RecommendBookBean2.BookBean> books = new ArrayList<>();
    /**
     * May be null, in which case both callbacks are skipped.
     */
    private ItemListener<RecommendBookBean2.BookBean> itemListener;

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        // Guards against a position past the current list; such a row keeps whatever it was last
        // bound to.
        if (position < books.size()) {
            holder.bind(books.get(position));
        }
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_retention_recommend_books,
                parent,
                false));
    }

    public void setItemListener(ItemListener<RecommendBookBean2.BookBean> itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }


    public void setData(List<RecommendBookBean2.BookBean> list) {
        books.clear();
        // A null list empties the adapter instead of failing.
        List<RecommendBookBean2.BookBean> l = list == null ? new ArrayList<>() : list;
        books.addAll(l);
        // Full refresh with no per-item change animations.
        notifyDataSetChanged();
    }

    public interface ItemListener<T> {
        /**
         * 推荐书籍被点击
         */
        void onItemClick(final int pos, final T book);

        /**
         * 推荐书籍曝光
         */
        void onItemExposure(final int pos, final T book);
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ViewGroup coverContainer;
        RoundImageView coverImage;
        RoundImageView coverShadow;
        TextView titleView, scoreView, descView, detailView;

        public BookViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            rootView = itemView.findViewById(com.kwad.sdk.R.id.root);
            coverContainer = itemView.findViewById(R.id.fl_cover_container);
            coverImage = itemView.findViewById(R.id.iv_cover);
            coverShadow = itemView.findViewById(R.id.iv_cover_shadow);
            titleView = itemView.findViewById(cn.jy.ad.sdk.R.id.tv_title);
            scoreView = itemView.findViewById(R.id.tv_score);
            descView = itemView.findViewById(R.id.tv_desc);
            detailView = itemView.findViewById(R.id.tv_detail_info);
        }

        public void bind(final RecommendBookBean2.BookBean bookInfo) {
            // 4dp converted to pixels for the screen density, e.g. 12px at density 3, and applied
            // to both cover layers.
            int radius = Util.dipToPixel(getContext(), 4.0F);
            coverShadow.setRadius(radius);
            coverImage.setRadius(radius);
            PluginRely.loadImage(coverImage, bookInfo.cover, 0, 0, null);
            titleView.setText(bookInfo.name);
            // The score view is hidden when rating is null or empty.
            scoreView.setVisibility(TextUtils.isEmpty(bookInfo.rating) ? View.GONE : View.VISIBLE);
            String point = bookInfo.rating;
            // Appends the score unit unless the text already has it: "8.5" becomes "8.5分", and
            // "8.5分" stays as it is.
            if (!TextUtils.isEmpty(point) && !point.contains("分")) {
                point = point + "分";
            }
            scoreView.setText(point);
            descView.setText(bookInfo.desc);

            // Joined with a full-width bar in the fixed order tag, completion state, reading
            // count.
            List<String> infoList = new ArrayList<>();
            infoList.add(bookInfo.tag);
            infoList.add(bookInfo.completeState);
            infoList.add(bookInfo.readingCount);
            String desc = ListJoiner.join("｜", infoList);
            detailView.setText(desc);

            // Replaces the listener from any earlier bind of this recycled holder, so a click
            // reports the book now shown.
            rootView.setOnClickListener(v -> onCoverClicked(bookInfo, v));
            // Exposure fires on every bind, so a row scrolled away and back is reported again.
            if (RetentionRecommendBooksAdapter.this.itemListener != null) {
                RetentionRecommendBooksAdapter.this.itemListener.onItemExposure(getLayoutPosition(), bookInfo);
            }
        }

        @SensorsDataInstrumented
        private void onCoverClicked(final RecommendBookBean2.BookBean bookInfo, final View v) {
            if (RetentionRecommendBooksAdapter.this.itemListener != null) {
                // The position is read at click time, so it matches the current layout rather than
                // the one at bind time.
                RetentionRecommendBooksAdapter.this.itemListener.onItemClick(getLayoutPosition(), bookInfo);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        private Context getContext() {
            // Falls back to the application context when the root view was not found.
            return rootView != null ? rootView.getContext() : PluginRely.getAppContext();
        }
    }
}
