package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.util.AttributeSet;

import com.dj.cihuai.R;

/**
 * Status button of a row in the download list: the round button with the progress as its text
 * while a file downloads ("45%"), and the status words otherwise.
 */
public class UIDownloadStatuTextView extends UIDownloadRoundTextView {

    public UIDownloadStatuTextView(Context context) {
        super(context);
    }

    public UIDownloadStatuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDownloadStatuTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateStatus(int status, double progress, boolean isUsing) {
        String text;
        if (status == 1) {
            text = (int) (progress * 100) + "%";
        } else if (status == 2 || status == 3) {
            text = getContext().getString(R.string.plugin_continue);
        } else {
            text = null;
        }
        setStatusText(1, text);
        setStatusText(2, text);
        setState(status, progress, text, isUsing);
    }
}
