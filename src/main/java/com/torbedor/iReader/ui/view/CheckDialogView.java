/*
 * Builds its content in code: a title that stays hidden when empty, a message, and an optional
 * check box below them. The dialog that hosts it fills these through setMessage and setCheckText.
 * It reads the button labels stored with setButtonText and the check box state through the
 * overridden isSelected. All sizes are dp or sp converted with the screen density.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog content with a message and a check box ("don't ask again"); the dialog reads the check
 * state with {@link #isSelected()}.
 */
public class CheckDialogView extends LinearLayout {

    private final TextView mTitleView;
    private final TextView mMessageView;
    private final CheckBox mCheckBox;
    private String mCancelText;
    private String mOkText;

    public CheckDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        // 20 dp padding on the top, left and right, but only 8 dp at the bottom.
        setPadding(padding, padding, padding, (int) (8 * density));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // The title starts hidden; setMessage shows it only when a non-empty title is passed.
        mTitleView.setVisibility(GONE);
        addView(mTitleView);
        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(mMessageView);
        mCheckBox = new CheckBox(context);
        mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (12 * density);
        addView(mCheckBox, lp);
    }

    /**
     * @param title 标题，为空时不显示
     */
    public void setMessage(CharSequence message, CharSequence title) {
        mMessageView.setText(message);
        mTitleView.setText(title);
        mTitleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
    }

    public void hideCheck() {
        // A hidden check box also makes isSelected report false, whatever its checked state.
        mCheckBox.setVisibility(GONE);
    }

    public void setCheckText(CharSequence text, boolean checked) {
        // Shows the box again after a hideCheck call, then sets its label and initial state.
        mCheckBox.setVisibility(VISIBLE);
        mCheckBox.setText(text);
        mCheckBox.setChecked(checked);
    }

    public void setButtonText(String cancelText, String okText) {
        mCancelText = cancelText;
        // Only stores the labels; this view has no buttons of its own, and the dialog reads the
        // labels back through the getters.
        mOkText = okText;
    }

    public String getCancelText() {
        return mCancelText;
    }

    public String getOkText() {
        return mOkText;
    }

    /** 勾选框是否选中 */
    @Override
    public boolean isSelected() {
        // This replaces View's own selected state with the box state. It is true only when the box
        // is visible and checked, so a box checked earlier and then hidden counts as unselected.
        return mCheckBox.getVisibility() == VISIBLE && mCheckBox.isChecked();
    }
}
