/*
 * Builds a dialog body in code: a centred title, a centred message and a row of two equal buttons,
 * cancel and enable, over a white rounded background. Button clicks go to whichever Listener is
 * set at click time, so setListener may be called after construction.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.bookshelf.ui.ShelfDrawables;
import com.torbedor.iReader.tools.Util;

/**
 * 开启更新提醒前请用户打开系统通知的弹窗内容：标题、说明、取消 / 去开启
 */
public class ReminderDialogView extends LinearLayout {

    /**
     * Callback for the two buttons; onEnsure belongs to the button labelled by
     * notification_apply_open.
     */
    public interface Listener {
        void onCancel();

        void onEnsure();
    }

    private Listener listener;

    public ReminderDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, Util.dipToPixel2(16));
        setBackground(ShelfDrawables.createRoundRectDrawable(Util.dipToPixel2(12), Color.WHITE));

        TextView title = new TextView(context);
        title.setText(R.string.reminder_dialog_title);
        title.setTextSize(17);
        title.setTextColor(0xFF222222);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(context);
        message.setText(R.string.reminder_dialog_msg);
        message.setTextSize(14);
        message.setTextColor(0xFF666666);
        message.setGravity(Gravity.CENTER);
        LayoutParams msgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        msgParams.topMargin = Util.dipToPixel2(12);
        addView(message, msgParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        // The button row has a fixed height, and both buttons fill it with MATCH_PARENT height.
        LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(40));
        buttonsParams.topMargin = Util.dipToPixel2(20);
        addView(buttons, buttonsParams);

        TextView cancel = createButton(context, R.string.btn_cancel, 0xFF666666, 0xFFF2F2F2);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing, and no dismiss call is made here
                // either.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Zero width with weight 1 on both buttons splits the row evenly after this right margin
        // is taken out, and the margin forms the gap between the buttons.
        LayoutParams cancelParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        cancelParams.rightMargin = Util.dipToPixel2(12);
        buttons.addView(cancel, cancelParams);

        TextView ensure = createButton(context, R.string.notification_apply_open, Color.WHITE, 0xFFE8544D);
        ensure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEnsure();
                }
            }
        });
        buttons.addView(ensure, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Builds a centred text button with a rounded background; the corner radius from
     * Util.dipToPixel2(20) is half of the row height from Util.dipToPixel2(40), so the ends are
     * fully rounded.
     */
    private TextView createButton(Context context, int textRes, int textColor, int bgColor) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextSize(15);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setBackground(ShelfDrawables.createRoundRectDrawable(Util.dipToPixel2(20), bgColor));
        return button;
    }

    /**
     * Replaces any earlier listener; null turns both buttons into no-ops.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
