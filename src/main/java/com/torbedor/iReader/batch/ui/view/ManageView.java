/*
 * A two-button header whose labels and actions depend on two flags: whether the list holds
 * finished downloads, and whether edit mode is on. refresh is the one place that maps these flags
 * and the select-all state to label texts, and every change to them calls it. The right button
 * flips edit mode and reports entering or leaving it. The left one flips select-all in edit mode;
 * otherwise it asks for more chapters or to pause all.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header of a download list. Downloading list: "pause all" and "edit". Downloaded list:
 * "download chapters" and "edit". In edit mode: "select all" and "done".
 */
public class ManageView extends LinearLayout {

    public interface OnManageActionListener {
        void onSelectAllClicked(boolean isChecked);

        void onCancelClicked();

        void onChangeClicked();

        void onFinishClicked();

        void onAllPauseClicked();

        void onChapterDownloadClicked();
    }

    private final TextView mLeft;
    private final TextView mRight;
    private boolean mDownloadedMode;
    private boolean mEditing;
    private boolean mAllChecked;
    private OnManageActionListener mListener;

    public ManageView(Context context) {
        this(context, null);
    }

    public ManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        mLeft = new TextView(context);
        mRight = new TextView(context);
        mLeft.setTextColor(Color.parseColor("#666666"));
        mRight.setTextColor(Color.parseColor("#666666"));
        // Weight 1 with zero width lets the left label take all the space the right label leaves.
        addView(mLeft, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        mRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        // Sets the first labels before any setter runs: not editing and not in downloaded mode, so
        // pause all and edit.
        refresh();
    }

    public void setOnManageActionListener(OnManageActionListener listener) {
        mListener = listener;
    }

    public void setDownloadedMode(boolean downloaded) {
        mDownloadedMode = downloaded;
        refresh();
    }

    public void setEditing(boolean editing) {
        mEditing = editing;
        // Entering or leaving edit mode from outside always starts with nothing selected, and
        // unlike a tap it tells the listener nothing.
        mAllChecked = false;
        refresh();
    }

    public boolean isEditing() {
        return mEditing;
    }

    private void onLeftClick() {
        // With no listener a left tap does nothing, not even flipping select-all.
        if (mListener == null) {
            return;
        }
        if (mEditing) {
            mAllChecked = !mAllChecked;
            // Labels are updated before the listener runs, so the new text is already showing when
            // it is called.
            refresh();
            mListener.onSelectAllClicked(mAllChecked);
        } else if (mDownloadedMode) {
            mListener.onChapterDownloadClicked();
        } else {
            mListener.onAllPauseClicked();
        }
    }

    private void onRightClick() {
        // The mode flips even without a listener; only the callback is skipped.
        mEditing = !mEditing;
        mAllChecked = false;
        refresh();
        if (mListener != null) {
            if (mEditing) {
                mListener.onChangeClicked();
            } else {
                mListener.onFinishClicked();
            }
        }
    }

    private void refresh() {
        if (mEditing) {
            mLeft.setText(mAllChecked ? "取消全选" : "全选");
            mRight.setText("完成");
        } else {
            mLeft.setText(mDownloadedMode ? "下载更多章节" : "全部暂停");
            mRight.setText("编辑");
        }
    }
}
