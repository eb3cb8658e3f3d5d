/*
 * Builds and shows an AlertDialog through one private show method. Every public variant calls it
 * after mapping its arguments to a title, a message or custom view, a left-to-right button array,
 * and the cancel and centering flags. Only one dialog is held: each show first dismisses the
 * current one, and the dialog's dismiss callback clears the field and calls the dismiss listener.
 * Button taps and cancellation become event codes through fire, which reads the listener when the
 * event happens. The key listener is read when the dialog is built, so it has to be set before
 * showing.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one alert dialog at a time and reports its buttons to the listener set with
 * setListenerResult: 11 the right (confirm) button, 12 the left (cancel) button, 13 the middle
 * button, 1 when the dialog is cancelled without a button. Button texts come as strings or as a
 * string array resource listed left to right (one entry is a single confirm button).
 */
public class AlertDialogController {

    public static final int EVENT_CANCEL = 1;
    public static final int EVENT_RIGHT = 11;
    public static final int EVENT_LEFT = 12;
    public static final int EVENT_MIDDLE = 13;

    private IDefaultFooterListener listener;
    private IDismissListener dismissListener;
    private DialogInterface.OnKeyListener keyListener;
    /**
     * The dialog currently held, or null; isShowing and dismiss act only on it.
     */
    private AlertDialog dialog;

    public void setListenerResult(IDefaultFooterListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(IDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        this.keyListener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // ------------------------------------------------------------------ message dialogs

    public void showDialog(Context context, String message, String title, int buttonsRes) {
        showDialog(context, message, title, buttonsRes, true);
    }

    public void showDialog(Context context, String message, String title, int buttonsRes, boolean cancelable) {
        // message and title arrive in that order but are passed swapped, because show takes the
        // title first.
        show(context, title, message, null, buttonTexts(context, buttonsRes), cancelable, cancelable, false);
    }

    /**
     * Title first, then content.
     */
    public void showDefaultDialog(Context context, String title, String content, int buttonsRes, boolean cancelable) {
        show(context, title, content, null, buttonTexts(context, buttonsRes), cancelable, cancelable, false);
    }

    public void showDialog(Context context, String message, String title, String left, String middle, String right,
                           boolean cancelable, boolean cancelOnTouchOutside) {
        // The three texts become the negative, neutral and positive buttons; an empty middle text
        // leaves just two.
        show(context, title, message, null, new String[]{left, middle, right}, cancelable, cancelOnTouchOutside, false);
    }

    public void showDialog(Context context, String message, String title, String left, String right,
                           boolean cancelable, boolean cancelOnTouchOutside) {
        show(context, title, message, null, new String[]{left, right}, cancelable, cancelOnTouchOutside, false);
    }

    public void showBaseContentTxtAndBtnDialog(Context context, String content, String left, String right,
                                               boolean cancelable, boolean cancelOnTouchOutside, boolean contentCenter) {
        show(context, null, content, null, new String[]{left, right}, cancelable, cancelOnTouchOutside, contentCenter);
    }

    /**
     * The text is shown as the title, without content.
     */
    public void showBaseTitleAndBtnDialog(Context context, String title, String left, String right,
                                          boolean cancelable, boolean cancelOnTouchOutside, boolean titleCenter) {
        show(context, title, null, null, new String[]{left, right}, cancelable, cancelOnTouchOutside, titleCenter);
    }

    // ------------------------------------------------------------------ view dialogs

    /**
     * The view with a cancel and a confirm button.
     */
    public void showDialog(Context context, View view, String title) {
        // Uses the platform's own cancel and OK strings, so the left button reports 12 and the
        // right one 11.
        show(context, title, null, view, new String[]{context.getString(android.R.string.cancel),
                context.getString(android.R.string.ok)}, true, true, false);
    }

    public void showDialog(Context context, View view, String title, boolean cancelable, boolean cancelOnTouchOutside) {
        show(context, title, null, view, new String[]{context.getString(android.R.string.cancel),
                context.getString(android.R.string.ok)}, cancelable, cancelOnTouchOutside, false);
    }

    public void showDialog(Context context, View view, String title, int buttonsRes, boolean cancelable,
                           boolean cancelOnTouchOutside) {
        show(context, title, null, view, buttonTexts(context, buttonsRes), cancelable, cancelOnTouchOutside, false);
    }

    public void showDialogWithCenter(Context context, View view, String title, int buttonsRes, boolean cancelable) {
        // center here centers only the title, since a custom view takes the message's place.
        show(context, title, null, view, buttonTexts(context, buttonsRes), cancelable, cancelable, true);
    }

    public void showDialog(Context context, View view, String title, String left, String right, boolean cancelable) {
        show(context, title, null, view, new String[]{left, right}, cancelable, cancelable, false);
    }

    public void showDialog(Context context, View view, String title, String left, String right, boolean cancelable,
                           boolean cancelOnTouchOutside) {
        show(context, title, null, view, new String[]{left, right}, cancelable, cancelOnTouchOutside, false);
    }

    /**
     * Privacy form: the confirm text comes first.
     */
    public void showPrivacyDialog(Context context, View view, String title, String ok, String cancel, boolean cancelable,
                                  boolean cancelOnTouchOutside) {
        // The texts are reordered so cancel sits on the left and ok on the right, which makes ok
        // report event 11.
        show(context, title, null, view, new String[]{cancel, ok}, cancelable, cancelOnTouchOutside, false);
    }

    /**
     * A view that shows its own texts, with a cancel and a confirm button.
     */
    public void showBaseCheckContentDialog(Context context, View view, boolean cancelable, boolean cancelOnTouchOutside) {
        show(context, null, null, view, new String[]{context.getString(android.R.string.cancel),
                context.getString(android.R.string.ok)}, cancelable, cancelOnTouchOutside, false);
    }

    // ------------------------------------------------------------------ building

    private static String[] buttonTexts(Context context, int buttonsRes) {
        // An id of 0 or a failed resource lookup gives an empty array, and the dialog then has no
        // buttons.
        if (buttonsRes == 0) {
            return new String[0];
        }
        try {
            return context.getResources().getStringArray(buttonsRes);
        } catch (Exception e) {
            return new String[0];
        }
    }

    private void fire(int event) {
        if (listener != null) {
            // The second argument is always null here.
            listener.onEvent(event, null);
        }
    }

    /**
     * Buttons are given left to right. Two are cancel and confirm, three are cancel, middle and
     * confirm, one is confirm. Empty texts are left out.
     */
    private void show(Context context, String title, String message, View view, String[] buttons, boolean cancelable,
                      boolean cancelOnTouchOutside, boolean center) {
        // A finishing activity can no longer show a dialog; returning before dismiss also leaves
        // any current dialog open.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Dismissing first is what keeps this controller to one dialog at a time.
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Without centering, the builder's own title is used; with centering, a padded, centered
        // TextView replaces it.
        if (!TextUtils.isEmpty(title) && !center) {
            builder.setTitle(title);
        } else if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            titleView.setPadding(pad, pad, pad, pad / 2);
            titleView.setTextSize(18);
            builder.setCustomTitle(titleView);
        }
        if (view != null) {
            // A view can have only one parent, so it is detached from a previous dialog before
            // being added again.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            builder.setView(view);
        } else if (!TextUtils.isEmpty(message)) {
            // The centered message is used only when no custom view is given.
            if (center) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setGravity(Gravity.CENTER);
                int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
                messageView.setPadding(pad, pad, pad, pad);
                builder.setView(messageView);
            } else {
                builder.setMessage(message);
            }
        }
        String left = null;
        String middle = null;
        String right = null;
        // For example, {Cancel, OK} gives a left Cancel and a right OK, {OK} gives only a right
        // button, and entries past the third are ignored.
        if (buttons.length == 1) {
            right = buttons[0];
        } else if (buttons.length == 2) {
            left = buttons[0];
            right = buttons[1];
        } else if (buttons.length >= 3) {
            left = buttons[0];
            middle = buttons[1];
            right = buttons[2];
        }
        if (!TextUtils.isEmpty(left)) {
            builder.setNegativeButton(left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    fire(EVENT_LEFT);
                }
            });
        }
        if (!TextUtils.isEmpty(middle)) {
            builder.setNeutralButton(middle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    fire(EVENT_MIDDLE);
                }
            });
        }
        if (!TextUtils.isEmpty(right)) {
            builder.setPositiveButton(right, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    fire(EVENT_RIGHT);
                }
            });
        }
        // Button taps dismiss the dialog without cancelling it, so event 1 comes only from back or
        // an outside touch.
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                fire(EVENT_CANCEL);
            }
        });
        if (keyListener != null) {
            builder.setOnKeyListener(keyListener);
        }
        final AlertDialog shown = builder.create();
        // The builder has no outside-touch option, so this is applied to the created dialog.
        shown.setCanceledOnTouchOutside(cancelOnTouchOutside);
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The dismiss callback is delivered through a posted message and can run after a
                // newer dialog has been stored, so the field is cleared only while it still holds
                // this one.
                if (dialog == shown) {
                    dialog = null;
                }
                if (dismissListener != null) {
                    // Called for every dismissal, including a dialog replaced by a newer show.
                    dismissListener.onDismiss(d, null);
                }
            }
        });
        // The field is set before show, so isShowing and dismiss refer to the new dialog right
        // away.
        dialog = shown;
        shown.show();
    }
}
