/*
 * Shared base for download-list rows built from a DownloadItemLayout. It keeps references to that
 * layout's widgets and defines size constants resolved from dimension resources. Filling the row
 * is left to bindItem in subclasses. ItemCallback, set with setCallback, is the interface for
 * click, long-click and check-change events.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

abstract class DownloadItemHolder<T extends DownloadData> extends RecyclerView.ViewHolder {

    /**
     * These sizes are read once through PluginRely.getDimen, when the class is first initialised.
     */
    public static final int ITEM_WIDTH = PluginRely.getDimen(R.dimen.menu_setting_item_width_80);
    public static final int ITEM_HEIGHT = PluginRely.getDimen(R.dimen.menu_setting_lineitem_height_60);
    public static final int MANAGE_VIEW_HEIGHT = PluginRely.getDimen(R.dimen.download_manage_view_height);
    public static final int MARGIN_LARGE = PluginRely.getDimen(R.dimen.dp_20);
    public static final int MARGIN_MEDIUM = PluginRely.getDimen(R.dimen.dp_16);
    public static final int DIVIDER_SIZE = PluginRely.getDimen(R.dimen.dp_1);
    /**
     * While editing, the row content slides right by this much to uncover the tick box (35dp
     * wide, 10dp gap).
     */
    public static final int CHECK_OFFSET = Util.dipToPixel2(45);
    protected ItemCallback callback;
    Context context;
    TextView       titleView;
    TextView       subtitleView;
    TextView       sizeView;
    BookCoverView coverView;
    LinearLayout   statusLayout;
    View divider;
    protected ThreeStateCheckBox checkBox;
    ImageView      actionIcon;
    ImageView statusIcon;
    TextView       tipView;
    /**
     * Caps line thickness at 2 pixels: a DIVIDER_SIZE of 3 gives 2, one of 1 stays 1.
     */
    public static final int MIN_LINE_THICKNESS = Math.min(2, DIVIDER_SIZE);

    /**
     * The layout itself becomes itemView; its widgets are copied into fields so subclasses reach
     * them directly.
     */
    DownloadItemHolder(Context context, DownloadItemLayout delegate) {
        super(delegate);
        this.context = context;
        titleView = delegate.titleView;
        subtitleView = delegate.subtitleView;
        sizeView = delegate.sizeView;
        coverView = delegate.coverView;
        statusLayout = delegate.statusLayout;
        divider = delegate.divider;
        checkBox = delegate.checkBox;
        actionIcon = delegate.actionIcon;
        statusIcon = delegate.statusIcon;
        tipView = delegate.tipView;
    }

    /**
     * Subclasses fill the row for work; editing tells whether the list is in selection mode.
     */
    abstract void bindItem(DownloadItemHolder data, T work, boolean editing);

    /**
     * The callback field stays null until this is called.
     */
    void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    interface ItemCallback<T> {
        void onItemClick(T work);

        void onItemLongClick();

        void onCheckChanged(T work);
    }
}
