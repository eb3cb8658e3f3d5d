/*
 * Builds the player page header in code: a row with the cover, a two-line text column and the
 * shelf text, then the free-time card, then an empty controller slot. bindVoicePlay fills it from
 * a VoicePlay bean, while setChapterName, updateTimerCard and updateAddShelfButton each refresh
 * one part. One listener given to bindClickListeners serves every clickable child, so it must tell
 * them apart by the view it receives. Padding and cover size are dp values multiplied by the
 * display density.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;

/**
 * 听书页旧版头部：封面、书名、章节名、加入书架，下面是免费时长卡片（剩余时长和看视频解锁）
 */
public class PlayerHeaderLayout extends LinearLayout {

    /**
     * 免费时长卡片
     */
    public static class CountDownTimerLayout extends LinearLayout {
        public TextView mTimeTv;
        public TextView mUnLockTv;

        public CountDownTimerLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            mTimeTv = new TextView(context);
            mTimeTv.setTextColor(Color.WHITE);
            // Width 0 with weight 1 gives the time text all remaining width, leaving the unlock
            // text at its natural width at the end.
            addView(mTimeTv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mUnLockTv = new TextView(context);
            mUnLockTv.setTextColor(0xFFFF6A3D);
            mUnLockTv.setText("看视频领时长");
            addView(mUnLockTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public CountDownTimerLayout countDownTimerLayout;

    private final BookCornersView coverView;
    private final TextView bookNameView;
    private final TextView chapterView;
    private final TextView addShelfView;
    private final PlayerController playerController;

    public PlayerHeaderLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp of padding; at density 3 this is 48 pixels, and half of it pads the text column.
        int pad = (int) (16 * density);
        setPadding(pad, pad, pad, pad);

        LinearLayout bookRow = new LinearLayout(context);
        bookRow.setGravity(Gravity.CENTER_VERTICAL);
        coverView = new BookCornersView(context);
        // Cover box is 72 by 96 dp, a 3:4 shape.
        bookRow.addView(coverView, new LayoutParams((int) (72 * density), (int) (96 * density)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Half the outer padding on each side separates the texts from the cover and the shelf
        // text.
        texts.setPadding(pad / 2, 0, pad / 2, 0);
        bookNameView = new TextView(context);
        bookNameView.setTextColor(Color.WHITE);
        bookNameView.setTextSize(18);
        bookNameView.setSingleLine(true);
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(bookNameView);
        chapterView = new TextView(context);
        chapterView.setTextColor(0xCCFFFFFF);
        chapterView.setSingleLine(true);
        chapterView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(chapterView);
        // Width 0 with weight 1 lets the text column take the space between the fixed cover and
        // the shelf text, so long names ellipsize instead of pushing the shelf text out.
        bookRow.addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        addShelfView = new TextView(context);
        addShelfView.setTextColor(Color.WHITE);
        addShelfView.setText("加入书架");
        bookRow.addView(addShelfView);
        addView(bookRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        countDownTimerLayout = new CountDownTimerLayout(context);
        countDownTimerLayout.setPadding(0, pad, 0, 0);
        // Hidden until updateTimerCard is called with show set to true.
        countDownTimerLayout.setVisibility(GONE);
        addView(countDownTimerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added last, below the card; PlayerController has no children of its own.
        playerController = new PlayerController(context);
        addView(playerController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    public BookCornersView getCoverView() {
        return coverView;
    }

    public TextView getBookNameView() {
        return bookNameView;
    }

    public TextView getChapterTextView() {
        return chapterView;
    }

    /** 头部的“加入书架”文字 */
    public TextView getTitleTextView() {
        return addShelfView;
    }

    public void bindClickListeners(View.OnClickListener listener) {
        coverView.setOnClickListener(listener);
        bookNameView.setOnClickListener(listener);
        chapterView.setOnClickListener(listener);
        addShelfView.setOnClickListener(listener);
        countDownTimerLayout.mUnLockTv.setOnClickListener(listener);
    }

    public void bindVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        if (voicePlay == null) {
            return;
        }
        bookNameView.setText(voicePlay.bookName);
        chapterView.setText(voicePlay.chapterName);
        // Remaining free time is formatted by TtsUtils.formatHms; isAllAd is always true here, so
        // this path only shows the video label.
        updateTimerCard(voicePlay.isShowTimer, TtsUtils.formatHms(voicePlay.remainFreeTime).toString(), true);
        // A disabled TextView does not fire its click listener, and the 0.4 alpha shows it dimmed.
        countDownTimerLayout.mUnLockTv.setEnabled(voicePlay.canUnlock);
        countDownTimerLayout.mUnLockTv.setAlpha(voicePlay.canUnlock ? 1f : 0.4f);
        updateAddShelfButton(voicePlay);
    }

    public void setChapterName(String chapterName) {
        chapterView.setText(chapterName);
    }

    public void updateAddShelfButton(TTSPlayPage.VoicePlay voicePlay) {
        if (voicePlay == null) {
            return;
        }
        // A book already on the shelf gets the added label at 0.3 alpha; its click listener stays
        // set.
        addShelfView.setText(voicePlay.isInBookShelf ? "已加书架" : "加入书架");
        addShelfView.setAlpha(voicePlay.isInBookShelf ? 0.3f : 1f);
    }

    /**
     * 免费时长卡片：show 为是否显示，time 为剩余时长；isAllAd 时只能看视频领时长，否则也可开会员
     */
    public void updateTimerCard(boolean show, String time, boolean isAllAd) {
        countDownTimerLayout.setVisibility(show ? VISIBLE : GONE);
        // Text is set even when the card is hidden, so it already holds the latest time when
        // shown.
        countDownTimerLayout.mTimeTv.setText("免费听书剩余 " + time);
        countDownTimerLayout.mUnLockTv.setText(isAllAd ? "看视频领时长" : "看视频领时长或开通会员");
    }
}
