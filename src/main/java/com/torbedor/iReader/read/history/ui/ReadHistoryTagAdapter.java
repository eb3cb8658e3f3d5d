/*
 * Adapts a list of filter-tag strings into tappable chips and tracks which tag is currently
 * selected. The selection is kept as a string and compared case-insensitively in onBindViewHolder,
 * which drives each chip's selected state. Taps are passed to the owner's OnTagClickListener and
 * also tracked. The adapter does not change the selection itself; the owner calls setSelectedTag
 * to move it.
 */
package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * 阅读历史的筛选Tag布局适配器 <br/>
 *
 */
public class ReadHistoryTagAdapter extends RecyclerView.Adapter<ReadHistoryTagAdapter.TagHolder> {

    private List<String> tags;
    private String selectedTag;
    private OnTagClickListener tagClickListener;

    /**
     * Must run before the list first measures, because getItemCount reads tags.size(); the full
     * refresh redraws every chip's selected state.
     */
    public void setTags(List<String> tagList, String currentTag) {
        this.tags = tagList;
        this.selectedTag = currentTag;
        notifyDataSetChanged();
    }

    /**
     * Every chip is redrawn, because any row may gain or lose the selected state.
     */
    public void setSelectedTag(String selectedTag) {
        this.selectedTag = selectedTag;
        notifyDataSetChanged();
    }

    public String getSelectedTag() {
        return selectedTag;
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        final String tag = tags.get(position);
        // Selection ignores case, so a selectedTag of "all" marks a tag "All" as selected.
        holder.bind(tag, tag.equalsIgnoreCase(selectedTag));
        // A new listener is set on each bind and captures this row's tag, so a recycled view
        // always reports the tag it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(tag);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();

        // Each chip is built in code: 16dp of horizontal padding, a fixed 30dp height, a width
        // that wraps its text, and centred 14sp text whose colour and background follow the
        // selected state.
        int paddingHorizontal = Util.dipToPixel2(context, 16);
        int height = Util.dipToPixel2(context, 30);

        TextView tagView = new TextView(context);
        tagView.setIncludeFontPadding(false);
        tagView.setTextColor(ContextCompat.getColorStateList(parent.getContext(), R.color.selector_color_tag_readhistory));
        tagView.setBackgroundResource(R.drawable.selector_bg_tag_readhistory);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tagView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        tagView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        tagView.setGravity(Gravity.CENTER);
        return new TagHolder(tagView);
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public static class TagHolder extends RecyclerView.ViewHolder {

        private TextView tagView;

        public TagHolder(TextView itemView) {
            super(itemView);
            this.tagView = itemView;
        }

        /**
         * setSelected drives the colour and background selectors chosen in onCreateViewHolder.
         */
        public void bind(String tag, boolean isChecked){
            tagView.setText(tag);
            tagView.setSelected(isChecked);
        }
    }
}
