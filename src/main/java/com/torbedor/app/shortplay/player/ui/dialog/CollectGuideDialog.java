/*
 * Shows a full-width dialog anchored to the bottom of the screen, built from the
 * dialog_collect_guide layout, with a sure and a cancel button. Each tap notifies the optional
 * listener, closes the dialog, and then records the click with SensorsDataAutoTrackHelper. The
 * overridden show and dismiss pass through CollectGuideDialog$_boostWeave, which adjusts the
 * mid-draw ad state and then calls back into original$show or original$dismiss.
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

public class CollectGuideDialog extends Dialog implements View.OnClickListener {
    private TextView tvSure;
    private View dialogConfirmView;
    private TextView tvCancel;

    public CollectGuideDialog(@NonNull Context context) {
        super(context);
        init();
    }


    /**
     * May stay null; taps then only close the dialog.
     */
    private OnButtonClickListener onButtonClick;


    public CollectGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }


    /**
     * Both constructors end here, so each instance has its views, listeners and window layout set
     * before show is called.
     */
    private void init() {
        dialogConfirmView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_collect_guide, null, false);
        setContentView(dialogConfirmView);
        tvCancel = dialogConfirmView.findViewById(R.id.tv_cancel);
        tvSure = dialogConfirmView.findViewById(R.id.tv_sure);


        // The attributes are read, changed and written back with setAttributes: full screen width,
        // content height, bottom gravity.
        getWindow().setBackgroundDrawable(getContext().getDrawable(R.drawable.translucent_bg));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        // A touch outside the window does not close it.
        setCanceledOnTouchOutside(false);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only tvCancel and tvSure have this listener, so any view that is not tvSure takes the
        // cancel path.
        if (view == tvSure) {
            if (onButtonClick != null) {
                onButtonClick.onSureClick();
            }
            // The listener runs before dismiss, while the dialog is still showing.
            dismiss();
        } else {
            if (onButtonClick != null) {
                onButtonClick.onCancelClick();
            }
            dismiss();
        }
        // Tracking runs after the dismissal on both paths.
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
        // Hands off to the hook, which calls original$dismiss in its finally block.
        CollectGuideDialog$_boostWeave.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    /**
     * Calls Dialog.dismiss directly; the hook must use this rather than dismiss(), which would
     * re-enter the hook.
     */
    final void original$dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // Hands off to the hook, which hides the ad when needed and then calls original$show.
        CollectGuideDialog$_boostWeave.DialogMidDrawAdProxy_proxyShow(this);
    }

    /**
     * Calls Dialog.show directly, for the hook's final step.
     */
    final void original$show() {
        super.show();
    }
}
