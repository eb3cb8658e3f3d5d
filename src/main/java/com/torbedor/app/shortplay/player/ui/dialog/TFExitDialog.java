/*
 * A full-width confirmation dialog pinned to the bottom of the screen, with a cancel button and a
 * confirm button. A click reports to the optional listener first and then closes the dialog. Its
 * show and dismiss overrides hand control to TFExitDialog$_boostWeave, which adjusts the
 * reading-page ad state and then calls original$show or original$dismiss to reach Dialog's own
 * behavior.
 */
package com.torbedor.app.shortplay.player.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class TFExitDialog extends Dialog implements View.OnClickListener {

    private View dialogConfirmView;
    private TextView tvCancel, tvSure;

    private OnButtonClickListener onButtonClick;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClick) {
        this.onButtonClick = onButtonClick;
    }


    public TFExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public TFExitDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // The view is inflated with no parent, so the root's XML size is not applied. The window
        // size and gravity are set below instead.
        dialogConfirmView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tf_exit, null, false);
        setContentView(dialogConfirmView);
        tvCancel = dialogConfirmView.findViewById(R.id.tv_cancel);
        tvSure = dialogConfirmView.findViewById(R.id.tv_sure);
        getWindow().setBackgroundDrawable(getContext().getDrawable(R.drawable.translucent_bg));  // 设置Dialog框的背景

        // The edited copy must be written back with setAttributes, or the width, height and bottom
        // gravity would not take effect.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);

        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        // Touches outside the window do not close it; only the two buttons (or a platform cancel)
        // do.
        setCanceledOnTouchOutside(false);

    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only tvCancel and tvSure get this listener, so any click that is not on tvSure counts as
        // cancel. The callback runs while the dialog is still showing.
        if (v == tvSure) {
            if (onButtonClick != null) {
                onButtonClick.onSureClick();
            }
            dismiss();
        } else {
            if (onButtonClick != null) {
                onButtonClick.onCancelClick();
            }
            dismiss();
        }
        // Tracking runs after dismiss, so it still records the click.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * This calls Dialog.dismiss directly, skipping the override below; the proxy depends on it to
     * avoid an endless loop.
     */
    final void original$dismiss() {
        super.dismiss();
    }

    /**
     * This reaches Dialog.show without passing through the overridden show.
     */
    final void original$show() {
        super.show();
    }

    // Routed through the woven proxy, which updates the mid-draw ad state before calling the original.
    @Override
    public void dismiss() {
        TFExitDialog$_boostWeave.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    @Override
    public void show() {
        TFExitDialog$_boostWeave.DialogMidDrawAdProxy_proxyShow(this);
    }


    public interface OnButtonClickListener {
        void onSureClick();

        void onCancelClick();
    }
}
