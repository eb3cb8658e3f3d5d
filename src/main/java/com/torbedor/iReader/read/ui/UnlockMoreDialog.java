/*
 * Builds a plain Android dialog in code, stacking a title line, a rounded watch button and a grey
 * close line, and lets the caller attach the show, dismiss and click listeners. What the buttons
 * do is up to the caller. The dialog keeps only the chapter index it was made for and a running
 * count of chapters unlocked while it is open. setUnlockChapterNums writes that count into the
 * title, so onChapterUnlocked must run before it for a new count to appear.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * Offers to unlock the next chapters by watching a video, after the chapter at index was
 * unlocked. The watch button starts the video (ChapterLockManager); the chapters open only after
 * the reward is confirmed.
 */
public class UnlockMoreDialog {

    private final Dialog dialog;
    private final int index;
    private final TextView titleView;
    private final TextView watchButton;
    private final TextView closeButton;
    /**
     * Starts at 0 and only grows through onChapterUnlocked; nothing resets it, so it covers the
     * dialog's whole life.
     */
    private int unlockedCount;

    public UnlockMoreDialog(Activity activity, int index) {
        this.index = index;
        dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Util.dipToPixel2(activity, 20);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(Util.dipToPixel2(activity, 12));
        root.setBackground(bg);
        titleView = new TextView(activity);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF222222);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        watchButton = new TextView(activity);
        watchButton.setText("看视频解锁");
        watchButton.setTextColor(0xFFFFFFFF);
        watchButton.setGravity(Gravity.CENTER);
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(0xFFE8554D);
        buttonBg.setCornerRadius(Util.dipToPixel2(activity, 20));
        watchButton.setBackground(buttonBg);
        // The vertical padding is half the side padding: with pad from 20 dp, the top and bottom
        // get 10 dp each.
        watchButton.setPadding(pad, pad / 2, pad, pad / 2);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the button spans the dialog's width and
        // is as tall as its text plus padding.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = pad;
        root.addView(watchButton, lp);
        closeButton = new TextView(activity);
        closeButton.setText("暂不需要");
        closeButton.setTextColor(0xFF999999);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setPadding(pad, pad / 2, pad, 0);
        root.addView(closeButton);
        dialog.setContentView(root);
    }

    public int getIndex() {
        return index;
    }

    public void setUnlockChapterNums(int nums) {
        // With unlockedCount 0 and nums 3, the title is the plain offer of 3 chapters; after
        // onChapterUnlocked(3), the same call first states 3 unlocked, then offers 3 more.
        titleView.setText(unlockedCount > 0
                ? "已解锁" + unlockedCount + "章，看视频再解锁" + nums + "章"
                : "看视频解锁后面" + nums + "章");
    }

    /**
     * count more chapters were unlocked while the dialog is up.
     */
    public void onChapterUnlocked(int count) {
        // The count is added unchecked, and the title changes only at the next
        // setUnlockChapterNums.
        unlockedCount += count;
    }

    /**
     * A Dialog holds one listener of each kind, so a second call replaces the first.
     */
    public void setShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /**
     * Neither button has a listener of its own; until these are set, a tap on either does nothing,
     * and the close line does not dismiss the dialog by itself.
     */
    public void setWatchClickListener(View.OnClickListener listener) {
        watchButton.setOnClickListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
