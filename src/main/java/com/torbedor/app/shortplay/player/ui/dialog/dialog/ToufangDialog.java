/*
 * A full-width bottom dialog that shows a video title with cancel and confirm buttons. setInfo
 * fills the title, and each click reports true (confirm) or false (otherwise) to the optional
 * listener before closing. show and dismiss are routed through ToufangDialog$_boostWeave, which
 * updates the reading-page ad state. It then calls original$show or original$dismiss, which go to
 * Dialog's own methods.
 */
package com.torbedor.app.shortplay.player.ui.dialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class ToufangDialog extends Dialog implements View.OnClickListener {

    private View dialogToufangView;
    private TextView tvCancel, tvSure, tvVideoName;

    private OnButtonClickListener onButtonClick;
    private String title;
    private String img;


    public void setOnButtonClickListener(OnButtonClickListener onButtonClick) {
        this.onButtonClick = onButtonClick;
    }


    public ToufangDialog(@NonNull Context context, int themeResId) {
        // The passed themeResId is not used; R.style.AppDialogTheme is applied in every case.
        super(context, R.style.AppDialogTheme);
        init();
    }

    public ToufangDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflated with no parent, so the size comes from the window attributes set below, not the
        // XML root.
        dialogToufangView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_toufang, null, false);
        setContentView(dialogToufangView);
        tvCancel = dialogToufangView.findViewById(R.id.tv_cancel);
        tvSure = dialogToufangView.findViewById(R.id.tv_sure);
        tvVideoName = dialogToufangView.findViewById(R.id.tv_video_name);
        // A transparent window background lets the layout's own background show, with no default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        // The attributes must be written back for the full width and bottom gravity to apply.
        getWindow().setAttributes(attributes);

        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        // Outside touches do not close the dialog; the buttons are the intended way out.
        setCanceledOnTouchOutside(false);

    }


    /**
     * Both values are stored. The title replaces the layout's text only when it is non-null and
     * non-empty, so an empty title keeps whatever text is already there.
     */
    public void setInfo(String title, String img) {
        this.title = title;
        this.img = img;
        if (!TextUtils.isEmpty(title)) {
            tvVideoName.setText(title);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Any clicked view other than tvSure reports false. The listener runs before dismiss,
        // while the dialog is still visible.
        if (v == tvSure) {
            if (onButtonClick != null) {
                onButtonClick.onClick(true);
            }
            dismiss();
        } else {
            if (onButtonClick != null) {
                onButtonClick.onClick(false);
            }
            dismiss();
        }
        // Tracking is recorded after the dialog has been dismissed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Goes to Dialog.dismiss directly; the proxy needs it to avoid re-entering this class's
     * dismiss.
     */
    final void original$dismiss() {
        super.dismiss();
    }

    /**
     * Goes to Dialog.show directly, skipping the override.
     */
    final void original$show() {
        super.show();
    }

    // Routed through the woven proxy, which updates the mid-draw ad state before calling the original.
    @Override
    public void dismiss() {
        ToufangDialog$_boostWeave.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    /**
     * Every show passes through the proxy's ad check before the dialog appears.
     */
    @Override
    public void show() {
        ToufangDialog$_boostWeave.DialogMidDrawAdProxy_proxyShow(this);
    }


    /**
     * isSure is true only for the confirm button.
     */
    public interface OnButtonClickListener {
        void onClick(boolean isSure);
    }
}
