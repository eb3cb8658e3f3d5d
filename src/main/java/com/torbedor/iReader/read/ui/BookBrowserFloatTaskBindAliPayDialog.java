/*
 * A non-cancelable reading-page dialog inflates a withdraw content layout with a close icon and
 * one action button, and reports which of the two was tapped to an optional listener before
 * dismissing. The public show and dismiss calls are handed to DialogVisibilityHelper, while the
 * final originalShow and originalDismiss methods run the plain Dialog behaviour. A shared global
 * flag is raised in originalShow and cleared by the dismiss listener.
 */
package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.withdrawal.WithdrawCashLayout;
import com.torbedor.iReader.read.withdrawal.WithdrawClickListener;
import com.torbedor.iReader.tools.Util;

public class BookBrowserFloatTaskBindAliPayDialog extends Dialog {

    private View mRootView;
    private ImageView mCloseView;
    private WithdrawCashLayout mContentLayout;
    private String contentText;
    private String btnText;
    private OnBtnClickListener onBtnClickListener;

    /**
     * The whole view tree is built and filled here, so content and button text must be supplied at
     * construction; the listener may be null.
     */
    public BookBrowserFloatTaskBindAliPayDialog(@NonNull Context context, String content, String btn, OnBtnClickListener onBtnClickListener) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.onBtnClickListener = onBtnClickListener;
        this.contentText = content;
        this.btnText = btn;
        initParam(context);
    }

    private void initParam(Context context) {
        mRootView = View.inflate(context, R.layout.withdraw_dialog_layout, null);
        mCloseView = mRootView.findViewById(R.id.Id_withdraw_close_btn);
        mContentLayout = mRootView.findViewById(R.id.Id_withdraw_content_layout);
        // Together with the key listener below, this leaves the close icon and the content button
        // as the only ways the user can close the dialog.
        setCanceledOnTouchOutside(false);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mContentLayout = null;
                // Runs on every dismissal path, so the global flag is cleared whether the close
                // icon or the content button was used.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // Consume the back key so the dialog can only be closed through its own buttons.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the back key; every other key gets default
                // handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (onBtnClickListener != null) {
                    onBtnClickListener.onClickClose();
                }
                // The listener is notified before dismissal, so its callback runs while the dialog
                // is still showing.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mContentLayout.setButtonClickListener(new WithdrawClickListener() {
            @Override
            public void onClick(int type) {
                // The int type passed by the layout is ignored; every button click maps to
                // onClickButton.
                if (onBtnClickListener != null) {
                    onBtnClickListener.onClickButton();
                }
                dismiss();
            }
        });
        mContentLayout.setContent(contentText, btnText);
    }

    final void originalShow() {
        super.show();
        // The flag is set only after super.show() returns.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close icon is switched to its night image before the view is attached.
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(mCloseView);
        }
        setContentView(mRootView);
    }

    final void originalDismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        DialogVisibilityHelper.show(this);
    }

    @Override
    public void dismiss() {
        DialogVisibilityHelper.dismiss(this);
    }

    public interface OnBtnClickListener {
        void onClickClose();

        void onClickButton();
    }
}
