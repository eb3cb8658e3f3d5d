/*
 * Holds a RecyclerView together with display settings (title, mode, row and column counts, scroll
 * offset) that callers store and read back. Constructors that go through initRecyclerView either
 * adopt the given RecyclerView or create one filling its parent, then install the given adapter
 * wrapped in TTSRecyclerViewAdapter with a vertical LinearLayoutManager. The ViewGroup constructor
 * only keeps the container and leaves the RecyclerView unset, so getInnerAdapter needs one of the
 * other constructors.
 */
package com.dj.cihuai.recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.ui.view.TTSRecyclerViewAdapter;

/**
 * 功能：帮助创建对应的RecyclerView
 */
public class RecyclerHelper {

    public static final String ICON_FIELD_NAME = "icon";
    public static final String CONTENT_FIELD_NAME = "mContent";

    private String title;

    public final int defaultSpacing = 30;

    private int mode = 0;
    public int rowCount = 0;

    /**
     * 内容区组件
     * <p>
     * e.g. recyclerView
     */
    private RecyclerView recyclerView;
    private ViewGroup container;
    private int columnCount = 0;
    private int scrollOffset;

    private final Context context;

    public RecyclerHelper(Context context, String title) {
        this(context, title, null, null);
    }

    public RecyclerHelper(Context context, String title, RecyclerView.Adapter adapter) {
        this(context, title, null, adapter);
    }

    public RecyclerHelper(Context context, String title, RecyclerView recyclerView) {
        this(context, title, recyclerView, null);
    }

    public RecyclerHelper(Context context, String title, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.title = title;
        this.context = context;
        initRecyclerView(recyclerView, adapter);
    }

    /**
     * The adapter may be null from the two constructors that pass none; it is still wrapped, so
     * getAdapter() on the view is always the wrapper.
     */
    private void initRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (recyclerView == null) {
            this.recyclerView = new RecyclerView(context);
            this.recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            this.recyclerView = recyclerView;
        }

        // 用TTSRecyclerViewAdapter包装传入的适配器
        TTSRecyclerViewAdapter ttsRecyclerViewAdapter = new TTSRecyclerViewAdapter(adapter);
        this.recyclerView.setAdapter(ttsRecyclerViewAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Disables the edge glow and, with no item animator below, updates redraw without change
        // animations.
        this.recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // 关闭RecyclerView默认动画
        this.recyclerView.setItemAnimator(null);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void refresh() {
        // Notifies the wrapper, not the inner adapter; with no RecyclerView or adapter set,
        // nothing happens.
        if (getRecyclerView() != null && getRecyclerView().getAdapter() != null) {
            getRecyclerView().getAdapter().notifyDataSetChanged();
        }
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Stores only the container; recyclerView stays null, so getRecyclerView returns null and
     * refresh does nothing.
     */
    public RecyclerHelper(Context context, String title, ViewGroup container) {
        this.title = title;
        this.context = context;
        this.container = container;
    }

    public int getMode() {
        return mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public RecyclerView.Adapter getInnerAdapter() {
        // The cast holds only while the adapter set in initRecyclerView is still on the view;
        // replacing it with another adapter makes this throw ClassCastException.
        return ((TTSRecyclerViewAdapter) recyclerView.getAdapter()).getWrappedAdapter();
    }

    public String getTitle() {
        return title;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }
}
