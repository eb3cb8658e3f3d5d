/*
 * Shows a bottom sheet for choosing a playback speed from four rows: 0.75, 1, 1.5 and 2. The
 * constructor builds the dialog_play_speed_set layout and highlights the row that exactly matches
 * the current speed. A tap on a row reports its speed and label to the optional
 * OnSpeedSelectListener and then closes the dialog. The cancel button only closes it. Every click
 * is also recorded with SensorsDataAutoTrackHelper. The show and dismiss overrides pass through
 * SpeedSettingDialog$_boostWeave, which adjusts the mid-draw ad state before calling original$show
 * or original$dismiss.
 */
package com.torbedor.app.shortplay.player.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class SpeedSettingDialog extends Dialog implements View.OnClickListener {


    /**
     * The row containers are kept as fields because onClick compares the tapped view against them
     * by identity to pick the speed.
     */
    private View ll75;
    private View ll100;
    private View ll150;
    private View ll200;
    private TextView tvCancel;
    /**
     * May be null; a row tap then only closes the dialog.
     */
    private OnSpeedSelectListener listener;

    public SpeedSettingDialog(@NonNull Context context, float speed) {
        super(context);
        init(speed);
    }


    /**
     * Takes the current speed only to choose which row starts out highlighted; the icons and
     * labels are local because nothing changes them after this.
     */
    private void init(float speed) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_play_speed_set, null, false);
        setContentView(view);
        tvCancel = view.findViewById(R.id.tv_cancel);

        ImageView iv75 = view.findViewById(R.id.iv_75);
        ImageView iv100 = view.findViewById(R.id.iv_100);
        ImageView iv150 = view.findViewById(R.id.iv_150);
        ImageView iv200 = view.findViewById(R.id.iv_200);

        TextView tv75 = view.findViewById(R.id.tv_75);
        TextView tv100 = view.findViewById(R.id.tv_100);
        TextView tv150 = view.findViewById(R.id.tv_150);
        TextView tv200 = view.findViewById(R.id.tv_200);

        ll75 = view.findViewById(R.id.ll_75);
        ll100 = view.findViewById(R.id.ll_100);
        ll150 = view.findViewById(R.id.ll_150);
        ll200 = view.findViewById(R.id.ll_200);

        // The window attributes are edited and written back: full width, content height, bottom
        // gravity.
        getWindow().setBackgroundDrawable(getContext().getDrawable(R.drawable.translucent_bg));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        // Uses exact float equality, so only 0.75f, 1f, 1.5f and 2f match a row. For example,
        // 1.25f matches none, and no row is highlighted.
        if (speed == 0.75f) {
            extracted(iv75, tv75);
        } else if (speed == 1f) {
            extracted(iv100, tv100);
        } else if (speed == 1.5f) {
            extracted(iv150, tv150);
        } else if (speed == 2f) {
            extracted(iv200, tv200);
        }

        tvCancel.setOnClickListener(this);
        ll75.setOnClickListener(this);
        ll100.setOnClickListener(this);
        ll150.setOnClickListener(this);
        ll200.setOnClickListener(this);
        // Unlike the two-button dialogs, a touch outside this dialog closes it, with no listener
        // call.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Marks one row as selected by recoloring its label and swapping in the ic_single_selected
     * icon; the other rows keep their layout defaults.
     */
    private void extracted(ImageView imageView, TextView textView) {
        textView.setTextColor(0xffffa51f);
        imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_single_selected));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Cancel closes the dialog without telling the listener.
        if (view == tvCancel) {
            dismiss();
        } else if (view == ll75) {
            if (this.listener != null) {
                // Every row follows the same order: notify the listener if one is set, then
                // dismiss.
                this.listener.setSpeed(0.75f, "0.75X");
            }
            dismiss();
        } else if (view == ll100) {
            if (this.listener != null) {
                // The 1x row passes its own label text rather than the X-suffixed form the other
                // rows use.
                this.listener.setSpeed(1f, "倍速");
            }
            dismiss();
        } else if (view == ll150) {
            if (this.listener != null) {
                this.listener.setSpeed(1.5f, "1.5X");
            }
            dismiss();
        } else if (view == ll200) {
            if (this.listener != null) {
                this.listener.setSpeed(2f, "2.0X");
            }
            dismiss();
        }
        // Runs for every clicked view, including one that matched none of the branches.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setOnSpeedSelectListener(OnSpeedSelectListener listener) {
        this.listener = listener;
    }


    public interface OnSpeedSelectListener {
        void setSpeed(float speed, String speedText);
    }

    @Override
    public void dismiss() {
        // Goes through the hook, which ends with original$dismiss.
        SpeedSettingDialog$_boostWeave.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    /**
     * Calls Dialog.dismiss directly; the hook must use this rather than dismiss(), which would
     * re-enter it.
     */
    final void original$dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // Goes through the hook, which ends with original$show.
        SpeedSettingDialog$_boostWeave.DialogMidDrawAdProxy_proxyShow(this);
    }

    /**
     * Calls Dialog.show directly, for the hook's final step.
     */
    final void original$show() {
        super.show();
    }
}
