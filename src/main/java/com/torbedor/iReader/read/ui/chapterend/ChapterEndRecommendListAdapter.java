/*
 * Feeds a RecyclerView of recommended books shown at a chapter's end. setData replaces the
 * adapter's own copy of the list, and setThemeConfig supplies the colors without which items are
 * not bound. Each bind fills the cover, text, tag chips and an add-to-bookshelf button. It then
 * reports an exposure to the listener, and cover and button taps are forwarded as well.
 * highlightItem briefly narrows exposure reporting to one position for the rebind it triggers.
 */
package com.torbedor.iReader.read.ui.chapterend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.chapter.ChapterRecommendBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ChapterEndRecommendListAdapter extends RecyclerView.Adapter<ChapterEndRecommendListAdapter.RecommendViewHolder> {

    /**
     * Null means every bound item reports exposure; otherwise only the item at this layout
     * position does.
     */
    private Integer highlightPosition = null;

    /**
     * Run through a posted message, so the restriction covers the rebind that notifyItemChanged
     * schedules.
     */
    private void clearHighlight() {
        highlightPosition = null;
    }

    /**
     * Owned copy of the caller's list, replaced wholesale by setData.
     */
    private final List<ChapterRecommendBean.BookBean> books = new ArrayList<>();

    private PluginRely.ReadThemeConfig themeConfig = null;

    @Override
    public void onBindViewHolder(@NonNull RecommendViewHolder holder, int position) {
        // Guards against a stale position after the list shrinks.
        if (position < books.size()) {
            holder.bind(books.get(position));
        }
    }

    /**
     * Rebinds every item, because bind does nothing until a theme is present.
     */
    public void setThemeConfig(PluginRely.ReadThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
        notifyDataSetChanged();
    }

    /**
     * Linear scan returning the first matching index, or -1 for an empty list or a missing id.
     */
    public int indexOfBook(int bookId) {
        if (books.size() == 0) {
            return -1;
        } else {
            for (int i = 0; i < books.size(); i++) {
                if (books.get(i).bookId == bookId) {
                    return i;
                }
            }
            return -1;
        }
    }

    public interface RecommendListener<T> {
        /**
         * Item 曝光通知
         * @param position
         * @param book
         */
        void onItemExposure(int position, T book);

        /**
         * Item 点击事件通知
         * @param position
         * @param book
         */
        void onItemClick(int position, T book);

        /**
         * Fired by the add-to-bookshelf button, separate from taps on the item itself.
         */
        void onActionClick(int position, T book);
    }

    private RecommendListener<ChapterRecommendBean.BookBean> listener;

    public void setListener(RecommendListener<ChapterRecommendBean.BookBean> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent for layout params but does not attach, since RecyclerView adds the
        // view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_end_recommend_list, parent, false);
        return new RecommendViewHolder(v);
    }

    /**
     * Non-static so it can read the adapter's themeConfig, listener and highlightPosition.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ViewGroup coverContainer;
        RoundImageView coverView;
        RoundImageView coverShadowView;
        TextView titleView;
        TextView scoreView;
        TextView descView;
        TextView detailView;
        LinearLayout tagContainer;
        TextView actionView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            rootView = itemView.findViewById(R.id.root);
            coverContainer = itemView.findViewById(R.id.fl_cover_container);
            coverView = itemView.findViewById(R.id.iv_cover);
            coverShadowView = itemView.findViewById(R.id.iv_cover_shadow);
            titleView = itemView.findViewById(R.id.tv_title);
            scoreView = itemView.findViewById(R.id.tv_score);
            descView = itemView.findViewById(R.id.tv_desc);
            detailView = itemView.findViewById(R.id.tv_detail_info);
            tagContainer = itemView.findViewById(R.id.ll_tag_container);
            actionView = itemView.findViewById(R.id.tv_action);
        }

        private void applyTheme(PluginRely.ReadThemeConfig themeConfig) {
            if (themeConfig == null) {
                return;
            }
            int fontColor = themeConfig.fontColor;
            boolean isNightMode = themeConfig.isNightMode;
            // 夜间模式下封面区域半透明
            coverContainer.setAlpha(isNightMode ? 0.5f : 1f);
            titleView.setTextColor(fontColor);
            // Night mode uses a fixed score color instead of the font color.
            scoreView.setTextColor(isNightMode ? 0xff472d0a : fontColor);
            descView.setAlpha(0.5f);
            descView.setTextColor(fontColor);
            detailView.setAlpha(0.5f);
            detailView.setTextColor(fontColor);
        }

        /**
         * Tag 风格，边框、字色取自 tagColor，无填充，整体半透明
         * @param tagView
         * @param tagColor
         */
        private void styleTagView(TextView tagView, int tagColor) {
            int stroke = Util.dipToPixel(getContext(), 0.5f);
            // A fill color of 0 is fully transparent, leaving only the stroke visible.
            int hollowFill = 0;
            int rad = Util.dipToPixel(getContext(), 2.0f);
            Drawable backgroundDrawable = Util.getShapeRoundBg(stroke, tagColor, rad, hollowFill);
            tagView.setAlpha(0.5f);
            tagView.setTextColor(tagColor);
            tagView.setBackground(backgroundDrawable);
        }

        private Context getContext() {
            // Falls back to the application context if the root view was not found.
            return rootView != null ? rootView.getContext() : PluginRely.getAppContext();
        }

        public void bind(ChapterRecommendBean.BookBean book) {
            // Snapshot of the theme; without one the holder is left with its previous contents.
            PluginRely.ReadThemeConfig config = themeConfig;
            if (config == null) {
                return;
            }
            int radius = Util.dipToPixel(getContext(), 6f);
            coverShadowView.setRadius(radius);
            coverView.setRadius(radius);
            PluginRely.loadImage(coverView, book.cover,0,0,null);
            titleView.setText(book.name);
            // The score is hidden when empty, but its text is still set to keep the view in step.
            scoreView.setVisibility(TextUtils.isEmpty(book.rating) ? View.GONE : View.VISIBLE);
            scoreView.setText(book.rating + "分");
            descView.setText(book.desc);

            List<String> tags = new ArrayList<>();
            // tag and completeState are always added, even when empty; readingCount is added only
            // when present.
            tags.add(book.tag);
            tags.add(book.completeState);
            if (!TextUtils.isEmpty(book.readingCount)) {
                tags.add(book.readingCount + "人在读");
            }
            String detailText = Util.appendTagStr(tags, 0, 0);
            detailView.setText(detailText);

            // Recycled holders still hold chips from the previous book, so they are cleared first.
            tagContainer.removeAllViews();
            if (book.getHubRecReasonSize() > 0) {
                // Chips share a 10-character budget. For tags of 2, 4 and 4 characters the totals
                // are 2, 6 and 10, so all three fit. A fourth non-empty tag would exceed 10 and
                // stop the loop, even if a later tag is shorter.
                int textCount = 0;
                for (String tag : book.recommendTag) {
                    if (TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    if (tag.length() + textCount > 10 ) {
                        break;
                    }
                    textCount += tag.length();
                    View chipView = LayoutInflater.from(tagContainer.getContext())
                            .inflate(R.layout.item_read_end_recommend_tag, null, false);
                    if (chipView instanceof TextView) {
                        TextView chipTextView = (TextView) chipView;
                        chipTextView.setText(tag);
                        styleTagView(chipTextView, config.fontColor);
                        tagContainer.addView(chipView);
                        // A 4dp spacer follows every chip, including the last one.
                        tagContainer.addView(new Space(tagContainer.getContext()), new LinearLayout.LayoutParams(Util.dipToPixel(getContext(), 4.0f), 0));
                    }
                }
            }
            // Bookshelf membership is read at bind time, so a rebind is needed to show a change.
            boolean isExist = PluginRely.isExistInBookshelf(book.bookId);
            actionView.setText(isExist ? "已加入书架" : "加入书架");
            int actionColor = themeConfig.fontColor;
            boolean isNightMode = themeConfig.isNightMode;
            int actionBackgroundColor;
            if (isExist) {
                // Added books keep the font RGB at alpha 59 of 255, about 23% opacity.
                actionColor = Color.argb(59
                        , Color.red(actionColor)
                        , Color.green(actionColor)
                        , Color.blue(actionColor));
                // Both branches use white at differing alpha, fainter at night and fainter when
                // already added.
                actionBackgroundColor = isNightMode ? 0X0dffffff : 0X26ffffff;
            } else {
                actionBackgroundColor = isNightMode ? 0X1affffff : 0X80ffffff;
            }
            actionView.setTextColor(actionColor);
            Drawable actionBackground = Util.getShapeRoundBg(
                    0
                    , 0
                    , Util.dipToPixel(getContext(), 12f)
                    , actionBackgroundColor);
            actionView.setBackground(actionBackground);
            applyTheme(config);
            // The lambdas capture this bind's book, so a recycled holder always reports its
            // current item.
            rootView.setOnClickListener(v -> onCoverClick(book, v));
            actionView.setOnClickListener(v -> onActionClick(book, v));
            // Exposure fires on every bind, so each rebind reports the item again unless a
            // highlight limits it to one position.
            if (listener != null && (highlightPosition == null || highlightPosition == getLayoutPosition())) {
                listener.onItemExposure(getLayoutPosition(), book);
            }
        }

        @SensorsDataInstrumented
        private void onCoverClick(ChapterRecommendBean.BookBean book, View v) {
            if (listener != null) {
                listener.onItemClick(getLayoutPosition(), book);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
        @SensorsDataInstrumented
        private void onActionClick(ChapterRecommendBean.BookBean book, View v) {
            if (listener != null) {
                listener.onActionClick(getLayoutPosition(), book);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * A null list empties the adapter.
     */
    public void setData(List<ChapterRecommendBean.BookBean> newBooks) {
        books.clear();
        if (newBooks != null) {
            books.addAll(newBooks);
        }
        notifyDataSetChanged();
    }

    /**
     * For example, highlightItem(3, view) rebinds item 3, and only layout position 3 reports
     * exposure until the posted clear runs. With a null view the highlight is cleared at once, so
     * the rebind is not restricted.
     */
    public void highlightItem(int position, View view) {
        highlightPosition = position;
        notifyItemChanged(position);
        if (view != null) {
            view.post(() -> clearHighlight());
        } else {
            highlightPosition = null;
        }
    }
}
