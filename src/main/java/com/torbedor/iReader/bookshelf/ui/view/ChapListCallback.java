/*
 * Builds a floating operations card in code: a red rounded column with title and subtitle, plus a
 * small dark round close mark pinned to the top-right. setOperateInfo fills the texts and sets
 * subtitle and close visibility from an OperateInfo. Taps on the card body and on the close mark
 * go to separate OperateCallback methods, with this view and the stored info. They are forwarded
 * only while both callback and info are set.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ShelfDrawables;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.OperateInfo;

/**
 * 书城右下角的运营浮层：标题、副标题，可关闭时带关闭按钮。点浮层与点关闭分别回调。
 */
public class ChapListCallback extends FrameLayout {

    /**
     * Both methods receive the view itself, so one callback instance can serve several floats and
     * tell them apart.
     */
    public interface OperateCallback {
        void onFloatClick(ChapListCallback view, OperateInfo op);

        void onFloatClose(ChapListCallback view, OperateInfo op);
    }

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView closeView;
    private OperateInfo operateInfo;
    private OperateCallback operateCallback;

    public ChapListCallback(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel2(10);
        content.setPadding(padding, padding, padding, padding);
        // A 10 dp corner radius with a solid red fill and no stroke.
        content.setBackground(ShelfDrawables.createRoundRectDrawable(Util.dipToPixel2(10), 0xFFE8544D));
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 8 dp top and right margins push the card away from the corner where the close mark
        // sits; when the frame wraps the card, the 16 dp mark is centred on the card's top-right
        // corner.
        contentParams.topMargin = Util.dipToPixel2(8);
        contentParams.rightMargin = Util.dipToPixel2(8);
        addView(content, contentParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(14);
        content.addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(0xCCFFFFFF);
        subtitleView.setTextSize(11);
        content.addView(subtitleView);

        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(12);
        closeView.setGravity(Gravity.CENTER);
        // A 16 dp square with an 8 dp radius, which renders as a circle.
        closeView.setBackground(ShelfDrawables.createRoundRectDrawable(Util.dipToPixel2(8), 0x99000000));
        int size = Util.dipToPixel2(16);
        addView(closeView, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));

        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setOperateInfo, or with no callback set, are ignored.
                if (operateCallback != null && operateInfo != null) {
                    operateCallback.onFloatClick(ChapListCallback.this, operateInfo);
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateCallback != null && operateInfo != null) {
                    operateCallback.onFloatClose(ChapListCallback.this, operateInfo);
                }
            }
        });
    }

    public void setOperateInfo(OperateInfo op) {
        this.operateInfo = op;
        // Null clears the stored info, which disables both click callbacks, but the previous texts
        // and visibility stay on screen.
        if (op == null) {
            return;
        }
        titleView.setText(op.getTitle());
        subtitleView.setText(op.getSubtitle());
        // The subtitle is hidden when it is null or empty, and the close mark is shown only for
        // closable operations.
        subtitleView.setVisibility(TextUtils.isEmpty(op.getSubtitle()) ? GONE : VISIBLE);
        closeView.setVisibility(op.isClosable() ? VISIBLE : GONE);
    }

    public OperateInfo getOperateInfo() {
        return operateInfo;
    }

    public void setOperateCallback(OperateCallback callback) {
        this.operateCallback = callback;
    }
}
