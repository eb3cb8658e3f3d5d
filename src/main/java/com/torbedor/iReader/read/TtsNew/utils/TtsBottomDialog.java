/*
 * Shows a caller-supplied view at the bottom of the screen in a full-width, dimmed dialog, through
 * one shared instance. show hands off to showView. showView detaches the view from any earlier
 * parent, builds a new dialog and wraps the view in a rounded container. That container is made
 * lazily and reused until a dismissal clears it. The dismiss listener runs the caller's callback
 * and then clears both dialog and container, so the next show starts fresh. dismiss and isShowing
 * act on whatever dialog is current.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.View.box.NightShadowRoundLinearLayout;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

/**
 * Tts中底部弹窗
 */
public class TtsBottomDialog {
    /**
     * The current dialog. It is null before the first show and after dismiss or reset, which is
     * what isShowing and dismiss test.
     */
    private ZYDialog dialog;
    private LinearLayout container;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile com.torbedor.iReader.read.TtsNew.utils.TtsBottomDialog instance = null;
    private ShowListener showListener;

    /**
     * Does nothing when view or context is null. Each call builds a new dialog instead of reusing
     * the old one.
     */
    private void showView(View view, boolean isAddAnim, Context context, DismissListener dismissListener) {
        if (view != null && context != null) {
            // A view can have only one parent, and addView throws if it still has one. Detaching
            // first lets the same view be shown again.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            dialog = ZYDialog.newDialog(context)
                    .setTheme(R.style.tts_bottom_Dialog)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.animation_default_dialog_buttom)
                    .setGravity(Gravity.BOTTOM)
                    .setTransparent(true)
                    .setDimAmount(0.45f)
                    .setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
                    .create();

            // The rounded wrapper is built once and then reused until reset nulls it after a
            // dismissal.
            if (container == null) {
                container = new NightShadowRoundLinearLayout(context);
                (container).setOrientation(LinearLayout.VERTICAL);
                int corner = Util.dipToPixel2(12);
                ((NightShadowRoundLinearLayout) container).setCorners(corner, 3);
                container.setBackground(createBackground());
            }
            // Clears the previous child and detaches the reused container from an earlier dialog,
            // so setContentView gets a parentless view holding only the new content.
            container.removeAllViews();
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            container.addView(view);
            dialog.setContentView(container);
            dialog.show();
            if (this.showListener != null) {
                this.showListener.onShow();
            }
            // The listener is attached after show(). The caller's callback runs first, then reset,
            // so the next show builds a new container.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                    reset();
                }
            });
        }
    }

    private Drawable createBackground() {
        int corner = Util.dipToPixel2(28);
        // The first four radii are set and the last four are zero. Read as an Android x/y radius
        // array starting top-left, this rounds only the top corners, which suits a bottom sheet.
        float[] outerRadii = new float[]{corner, corner, corner, corner, 0, 0, 0, 0};
        return Util.getShapeRoundBg(0, 0, outerRadii, IreaderApplication.getInstance().getResources().getColor(com.kwad.sdk.R.color.white));
    }

    private void reset() {
        dialog = null;
        container = null;
    }

    public static com.torbedor.iReader.read.TtsNew.utils.TtsBottomDialog getInstance() {
        if (instance == null) {
            synchronized (com.torbedor.iReader.read.TtsNew.utils.TtsBottomDialog.class) {
                if (instance == null) {
                    instance = new com.torbedor.iReader.read.TtsNew.utils.TtsBottomDialog();
                }
            }
        }
        return instance;
    }

    /**
     * Nulls dialog right away. The dismiss listener then also runs reset and the caller's
     * callback.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show(View view, Context context, DismissListener dismissListener) {
        this.showView(view, false, context, dismissListener);
    }


    /**
     * Reports false both when no dialog exists and when one exists but is no longer on screen.
     */
    public boolean isShowing() {
        return (dialog != null) && dialog.isShowing();
    }

    /**
     * 展示了监听
     */
    public interface ShowListener {
        void onShow();
    }

    /**
     * Dialog消失时的回调
     */
    public interface DismissListener {
        void onDismiss();
    }
}
