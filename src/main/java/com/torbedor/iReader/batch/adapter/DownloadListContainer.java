/*
 * Creates and holds the views for one download list: a RecyclerView with a vertical
 * LinearLayoutManager, a manage bar, a bottom delete bar and an empty view. It also keeps editing
 * and selection flags that callers set and read. The constructor runs initRecyclerView, which ends
 * by calling initViews, so every view exists once construction returns. None of these views is
 * added to a parent here; callers fetch them through the getters and place them. The FrameLayout
 * parameters on the list and the delete bar fit a FrameLayout parent.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.torbedor.iReader.batch.ui.view.DeleteView;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.batch.ui.view.ManageView;

public class DownloadListContainer {

    public static final String TAG = "ciHchNjiNjiNN45";


    /**
     * Only CATEGORY_DOWNLOADED switches the manage bar into downloaded mode when it matches the
     * constructor's category.
     */
    public static final String CATEGORY_DOWNLOADING = "下载中";
    public static final String CATEGORY_DOWNLOADED = "已下载";
    private Context context;
    private String category;
    /**
     * Plain flags and a counter with no logic of their own; nothing in this class changes them
     * after construction, callers set and read them.
     */
    private boolean editing = false;
    private boolean allChecked = false;
    private boolean pendingDelete = false;
    private int selectedCount = 0;

    private ManageView manageView;
    private DeleteView deleteView;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private RecyclerView.Adapter adapter;

    public DownloadListContainer(Context context, String category, RecyclerView.Adapter adapter) {
        this.category = category;
        this.context = context;
        initRecyclerView(adapter);
    }

    private void initViews() {
        manageView = new ManageView(context);
        manageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.download_manage_view_height)));
        // Mode is set only for a non-empty category: CATEGORY_DOWNLOADED gives true, any other
        // value such as CATEGORY_DOWNLOADING gives false, and a null or empty category leaves
        // ManageView at its default.
        if (!TextUtils.isEmpty(category)) {
            manageView.setDownloadedMode(category.equals(CATEGORY_DOWNLOADED));
        }
        manageView.setOnManageActionListener(new ManageView.OnManageActionListener() {
            @Override
            public void onSelectAllClicked(boolean isChecked) {
            }

            @Override
            public void onCancelClicked() {
            }

            @Override
            public void onChangeClicked() {

            }

            @Override
            public void onFinishClicked() {
            }

            @Override
            public void onAllPauseClicked() {
            }

            @Override
            public void onChapterDownloadClicked() {
            }
        });
        deleteView = new DeleteView(context);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.download_delete_view_height));
        // The delete bar is pinned to the bottom of its parent and starts hidden until a caller
        // shows it.
        layoutParams.gravity = Gravity.BOTTOM;
        deleteView.setLayoutParams(layoutParams);
        deleteView.setVisibility(View.GONE);
        // The empty view starts hidden and gets no layout params here.
        emptyView = new EmptyView(context);
        emptyView.setVisibility(View.GONE);
    }

    private void initRecyclerView(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        recyclerView = new RecyclerView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin uses the same dimension as the manage bar's height, so the list begins
        // just below the bar at the top of the parent.
        layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.download_manage_view_height);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With no item animator, adding, removing or changing items gives no default animations.
        recyclerView.setItemAnimator(null);
        // initViews runs last, after the list exists, so both views are built by the end of the
        // constructor.
        initViews();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setPendingDelete(boolean pending) {
        this.pendingDelete = pending;
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    public boolean isPendingDelete() {
        return pendingDelete;
    }

    public ManageView getManageView() {
        return manageView;
    }

    public DeleteView getDeleteView() {
        return deleteView;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Only stores the value; the manage bar's mode chosen in initViews is not recomputed.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }
}
