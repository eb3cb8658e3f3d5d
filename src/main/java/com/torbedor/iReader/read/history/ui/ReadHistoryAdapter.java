/*
 * Feeds a RecyclerView with reading-history rows. A model with uiType 4 becomes a plain gray
 * title, and any other model becomes a ReadHistoryLayout book row. A LinkedHashSet of models holds
 * the manage-mode checks: setList keeps only those still in the list, and leaving manager mode
 * empties it. In manager mode, row and button clicks toggle the selection and report it to the
 * presenter. Otherwise clicks go to pageCallback, and the button either opens a book already on
 * the shelf or asks the presenter to add it.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.readhistory.ui.ReadHistoryPresenter;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 阅读历史列表：uiType 4 为分组标题（悬浮），3 为一本书。管理模式下点击切换勾选。
 */
public class ReadHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_SECTION = 4;
    public static final int TYPE_BOOK = 3;
    /**
     * Sent with notifyItemChanged after a successful add. This adapter has no payload overload of
     * onBindViewHolder, so RecyclerView rebinds the whole row.
     */
    public static final String PAYLOAD_REFRESH_ADD_SHELF = "refresh_add_shelf_button";

    public interface OnItemClickListener {
        void onItemClick(ReadHistoryModel model, int position, String pageName);

        boolean onItemLongClick(ReadHistoryModel model, int position);

        void onItemButtonClick(ReadHistoryModel model, String position);
    }

    public interface OnItemActionListener {
        boolean addToShelf(ReadHistoryModel model, String position);

        void onSelectionChanged(ReadHistoryModel model, boolean status);
    }

    private final String pageTitle;
    private List<ReadHistoryModel> list = new ArrayList<>();
    /**
     * Selection is kept by model, not by position. LinkedHashSet keeps the order in which models
     * were checked for getSelectedModels.
     */
    private final Set<ReadHistoryModel> selected = new LinkedHashSet<>();
    /**
     * The check box shows only when this flag and manager mode are both on.
     */
    private boolean selectable;
    private boolean managerMode;
    private String previousPage;
    private String pageSource;
    private String currentTag;
    private ReadHistoryPresenter presenter;
    private OnItemClickListener pageCallback;

    public ReadHistoryAdapter(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setPreviousPage(String previousPage) {
        this.previousPage = previousPage;
    }

    public void setPresenter(ReadHistoryPresenter presenter) {
        this.presenter = presenter;
    }

    public void setPageCallback(OnItemClickListener callback) {
        this.pageCallback = callback;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    /**
     * Entering manager mode keeps any earlier selection. Nothing is notified here, so the caller
     * refreshes the list.
     */
    public void setManagerMode(boolean managerMode) {
        this.managerMode = managerMode;
        if (!managerMode) {
            selected.clear();
        }
    }

    /**
     * The given list is kept by reference, not copied, and a null becomes an empty list. retainAll
     * drops selected models that are no longer in it. Nothing is notified.
     */
    public void setList(List<ReadHistoryModel> list) {
        this.list = list == null ? new ArrayList<ReadHistoryModel>() : list;
        selected.retainAll(this.list);
    }

    public List<ReadHistoryModel> getList() {
        return list;
    }

    /** 选中这些位置上的书；null 清空选择 */
    public void setSelectedPositions(int[] positions) {
        // Positions out of range and title rows are skipped, e.g. [0, 2, 99] with a title at 0
        // selects only the book at 2.
        selected.clear();
        if (positions == null) {
            return;
        }
        for (int p : positions) {
            ReadHistoryModel model = getItem(p);
            if (model != null && model.uiType == TYPE_BOOK) {
                selected.add(model);
            }
        }
    }

    public void selectAll() {
        selected.clear();
        for (ReadHistoryModel model : list) {
            if (model != null && model.uiType == TYPE_BOOK) {
                selected.add(model);
            }
        }
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public Set<ReadHistoryModel> getSelectedModels() {
        // Returns a copy, so the caller can iterate it while toggles change the selection.
        return new LinkedHashSet<>(selected);
    }

    private ReadHistoryModel getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        ReadHistoryModel model = getItem(position);
        // Only uiType 4 becomes a title. Any other value, and a null model, is laid out as a book
        // row.
        return model != null && model.uiType == TYPE_SECTION ? TYPE_SECTION : TYPE_BOOK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) {
            TextView title = new TextView(parent.getContext());
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = Util.dipToPixel2(12);
            title.setPadding(padding, padding / 2, padding, padding / 2);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            title.setTextColor(Color.GRAY);
            title.setTag(true);
            return new SectionHolder(title);
        }
        // Each book row takes the currentTag set when it is created, so rows created earlier keep
        // the old tag.
        ReadHistoryLayout layout = new ReadHistoryLayout(parent.getContext(), true, currentTag);
        layout.setTag(false);
        return new BookHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReadHistoryModel model = getItem(position);
        if (model == null) {
            return;
        }
        if (holder instanceof SectionHolder) {
            ((TextView) holder.itemView).setText(model.bookName);
            return;
        }
        // The click listeners capture this bind's position and keep it until the row is bound
        // again.
        final int pos = position;
        final ReadHistoryLayout layout = (ReadHistoryLayout) holder.itemView;
        // Writes the position into the model as text on every bind, so it always holds the latest
        // bind.
        model.position = String.valueOf(position);
        layout.setCheckBoxVisible(managerMode && selectable);
        // The checked state is read from the set on every bind, which is why toggle only has to
        // call notifyItemChanged.
        layout.bindAndTrack(model, selected.contains(model), null, false, pageTitle, null);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (managerMode) {
                    toggle(model, pos);
                } else if (pageCallback != null) {
                    pageCallback.onItemClick(model, pos, pageSource);
                }
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press is consumed only outside manager mode and only when the callback
                // returns true.
                return !managerMode && pageCallback != null && pageCallback.onItemLongClick(model, pos);
            }
        });
        layout.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (managerMode) {
                    toggle(model, pos);
                    return;
                }
                // 在书架上：立即阅读；不在：加入书架
                if (model.isExistInBookshelf()) {
                    if (pageCallback != null) {
                        pageCallback.onItemButtonClick(model, previousPage);
                    }
                } else if (presenter != null && presenter.addToShelf(model, previousPage)) {
                    notifyItemChanged(pos, PAYLOAD_REFRESH_ADD_SHELF);
                }
            }
        });
    }

    private void toggle(ReadHistoryModel model, int position) {
        boolean status;
        // Flips membership and passes the new state on, e.g. a checked book becomes unchecked and
        // onSelectionChanged receives false.
        if (selected.contains(model)) {
            selected.remove(model);
            status = false;
        } else {
            selected.add(model);
            status = true;
        }
        notifyItemChanged(position);
        if (presenter != null) {
            presenter.onSelectionChanged(model, status);
        }
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        SectionHolder(View itemView) {
            super(itemView);
        }
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        BookHolder(View itemView) {
            super(itemView);
        }
    }
}
