/*
 * A footer for scrolling lists that shows a loading spinner, a tap-to-load hint or a no-more
 * message. Callers push one of the four STATE_ constants through setState, which switches the
 * spinner visibility and tip text. A tap on the footer passes the current state to an
 * OnFooterClickListener, so the host decides whether to start loading. dispatchDraw skips painting
 * its children until this view's bottom reaches its parent's bottom value.
 */
package com.torbedor.iReader.ui.view.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

/**
 * 「功能描述」 列表滚动底部，出现的加载更多界面
 *
 */

public class LoadMoreView extends LinearLayout {
    /**
     * STATE_EMPTY is the state that shows the animated spinner with the loading text.
     */
    public static final int STATE_EMPTY = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_LOADING_CLICK = 3;
    public static final int STATE_HIDDEN = 0;

    private int state = STATE_HIDDEN;
    private OnFooterClickListener listener;
    private View footerView;
    private ImageView progressView;
    private TextView tipsView;

    public LoadMoreView(Context context) {
        super(context);
        initViews();
        bindClickListener();
    }

    private void bindClickListener() {
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is optional, and the tracking call runs whether or not one is set.
                if (listener != null)
                    listener.onFooterClick(getState());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initViews() {
        // Because inflate is given this view as its root, the layout is attached to this view and
        // the return value is this view itself. Hiding footerView therefore hides the whole
        // footer.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.footer_view, this);
        progressView = (ImageView) footerView.findViewById(R.id.load_progress);
        tipsView = (TextView) footerView.findViewById(R.id.tips);
    }

    public int getState() {
        return state;
    }

    public void setListener(OnFooterClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getParent() != null) {
            ViewGroup p = (ViewGroup) getParent();
            // For example, with a bottom of 800 and a parent bottom of 1000, nothing is drawn and
            // the footer stays blank.
            if (getBottom() < p.getBottom())
                return;
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 设置界面状态
     */
    public void setState(int state) {
        // The state is stored before the null check, so getState reports it even if the views are
        // not ready.
        this.state = state;
        if (this.footerView == null) {
            return;
        }

        // Every state is shown first, and only STATE_HIDDEN hides it again below.
        this.footerView.setVisibility(View.VISIBLE);

        switch (state) {
            case STATE_EMPTY:
                progressView.setVisibility(View.VISIBLE);
                if (progressView != null) {
                    // The spinner's background must be an AnimationDrawable, otherwise this cast
                    // throws.
                    AnimationDrawable ad = (AnimationDrawable) progressView.getBackground();
                    ad.start();
                }

                progressView.setVisibility(View.VISIBLE);
                tipsView.setText(APP.getString(R.string.message_loading_process));

                break;
            case STATE_LOADING_CLICK:
                progressView.setVisibility(View.GONE);
                tipsView.setText(APP.getString(R.string.message_loading_click_tip));
                break;
            case STATE_NO_MORE:
                progressView.setVisibility(View.GONE);
                tipsView.setText(APP.getString(R.string.message_loading_not_message));
                break;
            case STATE_HIDDEN:
                this.footerView.setVisibility(View.GONE);
                break;
            // Unknown values leave the footer visible with its previous spinner and text.
            default:
                break;
        }
        this.footerView.invalidate();
    }

    /**
     * 加载更多点击事件
     */
    public interface OnFooterClickListener {
        /**
         * Receives the state current at the moment of the tap, so the host can react differently
         * to loading, tap-to-load and no-more.
         */
        void onFooterClick(int state);
    }
}
