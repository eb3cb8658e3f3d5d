/*
 * Builds, in code, a horizontal bar of two equal-width text buttons: a select-all toggle and a
 * delete button whose label carries the selected count. The view only shows and remembers state.
 * Whoever is given bindCallback gets both buttons' clicks and must push setAllSelected and
 * setSelectedCount back after each change. The presenter is only stored for getPresenter.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.readhistory.ui.ReadHistoryPresenter;

/**
 * Bottom bar of the read history in manage mode: "全选"/"取消全选" (btn_select) and "删除"
 * with the selected count (delete_view), both handled by the presenter.
 */
public class MgrBottomReadHistoryView extends LinearLayout {

    /**
     * The delete text is opaque red while something is selected, and the same red at about 40%
     * alpha (0x66 of 0xFF) while nothing is.
     */
    private static final int COLOR_ENABLED = 0xFFFF4A4A;
    private static final int COLOR_DISABLED = 0x66FF4A4A;

    private final TextView selectView;
    private final TextView deleteView;
    private ReadHistoryPresenter presenter;
    private boolean allSelected;
    private int selectedCount;

    public MgrBottomReadHistoryView(Context context) {
        this(context, null);
    }

    public MgrBottomReadHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Both buttons get resource ids, so one listener passed to bindCallback can tell them
        // apart with getId.
        selectView = createButton(context, R.id.btn_select);
        selectView.setTextColor(0xFF333333);
        deleteView = createButton(context, R.id.delete_view);
        // A width of zero with weight 1 splits the bar's width evenly between the two buttons.
        addView(selectView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(deleteView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Starts empty, with the label 全选, a plain 删除 and delete disabled.
        setAllSelected(false);
        setSelectedCount(0);
    }

    private TextView createButton(Context context, int id) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        return view;
    }

    public void bindPresenter(ReadHistoryPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The buttons' clicks go to this listener.
     */
    public void bindCallback(View.OnClickListener callback) {
        selectView.setOnClickListener(callback);
        deleteView.setOnClickListener(callback);
    }

    public ReadHistoryPresenter getPresenter() {
        return presenter;
    }

    /**
     * A count of zero or less shows plain 删除 and disables the button, while 3 shows 删除(3). The
     * enabled state follows the count unless setDeleteEnabled is called afterwards.
     */
    public void setSelectedCount(int count) {
        selectedCount = count;
        deleteView.setText(count > 0 ? "删除(" + count + ")" : "删除");
        setDeleteEnabled(count > 0);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        selectView.setText(allSelected ? "取消全选" : "全选");
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setDeleteEnabled(boolean enabled) {
        deleteView.setEnabled(enabled);
        deleteView.setTextColor(enabled ? COLOR_ENABLED : COLOR_DISABLED);
    }
}
