/*
 * Shows a bottom-anchored, full-width confirm dialog built from the dialog_confirm layout, with a
 * sure and a cancel button. A tap calls the matching method of the optional OnButtonClickListener,
 * then dismisses the dialog, then records the click through SensorsDataAutoTrackHelper. The show
 * and dismiss overrides go through ConfirmDialog$_boostWeave, which updates the mid-draw ad state
 * and then calls original$show or original$dismiss.
 */
package com.torbedor.app.shortplay.player.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView tvSure;
    private View dialogConfirmView;
    private TextView tvCancel;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        init();
    }


    /**
     * Null until setOnButtonClickListener is called; taps then only close the dialog.
     */
    private OnButtonClickListener onButtonClick;


    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }


    /**
     * Shared by both constructors, so every instance is fully set up before it can be shown.
     */
    private void init() {
        dialogConfirmView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null, false);
        setContentView(dialogConfirmView);
        tvCancel = dialogConfirmView.findViewById(R.id.tv_cancel);
        tvSure = dialogConfirmView.findViewById(R.id.tv_sure);


        // The window attributes are copied, edited and written back so the dialog spans the width
        // at the bottom with content height.
        getWindow().setBackgroundDrawable(getContext().getDrawable(R.drawable.translucent_bg));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        // Touches outside the window leave it open.
        setCanceledOnTouchOutside(false);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only tvCancel and tvSure register this listener, so every other view here means cancel.
        if (view == tvSure) {
            if (onButtonClick != null) {
                onButtonClick.onSureClick();
            }
            // The callback runs first, while the dialog is still visible, and only then is the
            // dialog closed.
            dismiss();
        } else {
            if (onButtonClick != null) {
                onButtonClick.onCancelClick();
            }
            dismiss();
        }
        // Tracking runs after either path has dismissed the dialog.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    public void setOnButtonClickListener(OnButtonClickListener onButtonClick) {
        this.onButtonClick = onButtonClick;
    }


    public interface OnButtonClickListener {
        void onSureClick();

        void onCancelClick();

    }

    @Override
    public void dismiss() {
        // Goes through the hook, which finishes with original$dismiss.
        ConfirmDialog$_boostWeave.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    /**
     * Calls Dialog.dismiss directly; the hook needs this because calling dismiss() would re-enter
     * it.
     */
    final void original$dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // Goes through the hook, which finishes with original$show.
        ConfirmDialog$_boostWeave.DialogMidDrawAdProxy_proxyShow(this);
    }

    /**
     * Calls Dialog.show directly, for the hook's final step.
     */
    final void original$show() {
        super.show();
    }
}
