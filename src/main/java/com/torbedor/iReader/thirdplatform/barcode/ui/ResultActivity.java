/*
 * Builds its screen in code: a padded vertical layout holding one selectable TextView with the
 * scanned text from the "content" extra. Web addresses, email addresses and phone numbers in that
 * text become links. Tapping the text copies it to the clipboard and shows a toast.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * Shows the text of a scanned code that is neither a book nor a link the app knows ("content");
 * a tap copies it.
 */
public class ResultActivity extends ActivityBase {

    public static final String EXTRA_CONTENT = "content";

    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or extra becomes an empty string, so later code needs no null check,
        // and copying then does nothing.
        mContent = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_CONTENT);
        if (mContent == null) {
            mContent = "";
        }
        // Converts 16 dp to pixels for all four sides, for example 48 px at density 3.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(this);
        text.setTextIsSelectable(true);
        text.setText(mContent);
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyContent();
            }
        });
        root.addView(text);
        setContentView(root);
    }

    @Override
    protected String getActTitle() {
        return "扫描结果";
    }

    private void copyContent() {
        // Empty content leaves the clipboard untouched and shows no toast; the toast appears only
        // after the clip has been set.
        if (TextUtils.isEmpty(mContent)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("barcode", mContent));
            APP.showToast("已复制");
        }
    }
}
