/*
 * Builds its row in code: a 16 dp spinner with a 6 dp gap, followed by a grey 12 sp label, centred
 * together. Three methods switch between the states; each sets the spinner visibility and the
 * label text from a string resource. Only onLoading shows the spinner, and the constructor calls
 * it, so a new footer starts in the loading state.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dj.cihuai.R;

/**
 * Footer of a list that loads more: a spinner with "loading", or "no more".
 */
public class LoadingFooterView extends LinearLayout {

    private final ProgressBar mProgress;
    private final TextView mTextView;

    public LoadingFooterView(Context context) {
        this(context, null);
    }

    public LoadingFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        mProgress = new ProgressBar(context);
        int size = (int) (16 * density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = (int) (6 * density);
        addView(mProgress, lp);
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTextView.setTextColor(0xFF999999);
        addView(mTextView);
        // A footer added to a list shows the loading state before any method is called.
        onLoading();
    }

    public void onLoading() {
        mProgress.setVisibility(VISIBLE);
        mTextView.setText(R.string.loading_more);
    }

    public void onNoMore() {
        // Hiding with GONE lets the label take the whole row and stay centred.
        mProgress.setVisibility(GONE);
        mTextView.setText(R.string.no_more_data);
    }

    public void onError() {
        mProgress.setVisibility(GONE);
        // Shown like "no more", with no spinner; calling onLoading again brings the spinner back
        // for a retry.
        mTextView.setText(R.string.online_net_error_tip);
    }
}
