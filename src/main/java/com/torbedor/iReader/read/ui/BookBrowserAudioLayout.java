/*
 * Shows an audiobook card: a cover, three lines of text from a BookBrowserAudioBean, and a rounded
 * audition button whose icon and label follow playback. bindAudioBean fills the texts and picks
 * the first button state. updateState is the only code that switches the spinner, the wave
 * indicator, the label and the playing flag. Player callbacks are registered through PluginRely
 * while the view is attached, filtered by book id, and posted to the app handler before they reach
 * updateState. Hiding or detaching the view stops both animations, and showing it again reapplies
 * the stored state.
 */
package com.torbedor.iReader.read.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.dj.cihuai.widget.DialogVisibilityHelper;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.MessageImageLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.AnimImageView;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;

/**
 * 有声书信息与试听按钮布局
 */
public class BookBrowserAudioLayout extends NightShadowRelativeLayout {

    /**
     * Button labels. PLAYING_TEXT is used for both the loading and the playing state, so the label
     * does not change between buffering and playback.
     */
    private static final String PLAYING_TEXT = "播放中";
    private static final String FREE_AUDITION_TEXT = "免费试听";
    private static final String CONTINUE_PLAY_TEXT = "继续播放";

    // 状态：0 空闲, 1 缓冲, 2 播放中
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_PLAYING = 2;
    
    private static final int ICON_SIZE = 26;
    /**
     * Pixel sizes are computed once, when the class loads. The cover height starts as a fractional
     * dp value and is truncated to int.
     */
    private static final int COVER_WIDTH = Util.dipToPixel2(47);
    private static final int COVER_HEIGHT = (int) Util.dipToPixel4(62.67f);
    private static final int SMALL_GAP = Util.dipToPixel2(2);
    private static final int ICON_PADDING = Util.dipToPixel2(3);
    private static final int TEXT_MARGIN = Util.dipToPixel2(7);
    private static final int VOICE_ICON_SIZE = Util.dipToPixel2(16);
    private static final int LOADING_ICON_SIZE = Util.dipToPixel2(18);
    private static final int ROW_HEIGHT = Util.dipToPixel2(24);
    /**
     * Besides sizing the button, this width is the right margin of the title and author lines,
     * which stops them running under the right-aligned button.
     */
    private static final int BUTTON_WIDTH = Util.dipToPixel2(67);
    private AnimImageView coverView;
    private TextView titleText;
    private TextView authorText;
    private TextView statsText;
    private TextView actionText;
    private View indicatorView;
    private ImageView loadingIcon;
    private LinearLayout auditionButton;
    /**
     * True in the loading and playing states and false when idle. It is set only by updateState
     * and read through isPlaying.
     */
    private boolean playing;
    private BookBrowserAudioBean audioBean;
    private PlayStateListener playStateListener;
    /**
     * Last state passed to updateState. It is stored even when no bean is bound, so refreshState
     * can apply it later.
     */
    private int state;
    /**
     * Looping wave drawable used as the indicator's background. It is started only in the playing
     * state.
     */
    private DialogVisibilityHelper waveDrawable;
    private ValueAnimator rotationAnimator;
    /**
     * Length of one full turn of the loading icon, in milliseconds.
     */
    private static int ROTATION_DURATION = 800;

    public BookBrowserAudioLayout(Context context) {
        this(context, null);
    }

    public BookBrowserAudioLayout(Context context,
                                  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookBrowserAudioLayout(Context context,
                                  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 初始化视图
     */
    private void initViews(Context ctx) {
        setBackgroundDrawable(createCoverBackground(ctx));
        int p = Util.dipToPixel2(ctx, 12);
        setPadding(p, p, p, p);

        // 封面
        coverView = new AnimImageView(ctx);
        coverView.setDefaultResource(R.drawable.img_book_cover_default);
        coverView.setId(R.id.book_cover_iv);
        LayoutParams coverParams = new LayoutParams(COVER_WIDTH, COVER_HEIGHT);
        coverParams.rightMargin = Util.dipToPixel2(8);
        coverView.setLayoutParams(coverParams);
        // Aspect ratio as height over width, about 62.67 / 47 ≈ 1.33 before pixel rounding.
        coverView.setRatio(COVER_HEIGHT * 1.0f / COVER_WIDTH);
        addView(coverView);

        // 语音图标
        ImageView voiceIcon = new ImageView(ctx);
        voiceIcon.setImageResource(R.drawable.cover_voice);
        LayoutParams voiceIconParams = new LayoutParams(VOICE_ICON_SIZE, VOICE_ICON_SIZE);
        // Only a bottom-alignment rule is set, so the icon sits at the left padding and overlaps
        // the cover's bottom-left corner, inset by SMALL_GAP on both sides.
        voiceIconParams.addRule(RelativeLayout.ALIGN_BOTTOM, coverView.getId());
        voiceIconParams.leftMargin = voiceIconParams.bottomMargin = SMALL_GAP;
        voiceIcon.setLayoutParams(voiceIconParams);
        addView(voiceIcon);

        // 正文
        titleText = new TextView(ctx);
        // The author line's BELOW rule points at this id, so the title needs an id that is unique
        // inside this layout.
        titleText.setId(cn.jy.ad.sdk.R.id.tv_title);
        LayoutParams textParams = new LayoutParams(-2, -2);
        textParams.rightMargin = BUTTON_WIDTH;
        textParams.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        textParams.topMargin = Util.dipToPixel2(2);
        titleText.setLayoutParams(textParams);
        titleText.setTextColor(0xFFFCFCFC);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setIncludeFontPadding(false);
        addView(titleText);
        authorText = new TextView(ctx);
        authorText.setId(R.id.id_book_author);
        LayoutParams bookAuthorParams = new LayoutParams(-2, -2);
        bookAuthorParams.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        bookAuthorParams.addRule(RelativeLayout.BELOW, titleText.getId());
        bookAuthorParams.rightMargin = BUTTON_WIDTH;
        bookAuthorParams.topMargin = TEXT_MARGIN;
        authorText.setLayoutParams(bookAuthorParams);
        authorText.setTextColor(0xA5FCFCFC);
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        authorText.setMaxLines(1);
        authorText.setEllipsize(TextUtils.TruncateAt.END);
        authorText.setIncludeFontPadding(false);
        addView(authorText);
        // Unlike the title and author lines, the stats line has no id and no BUTTON_WIDTH right
        // margin.
        statsText = new TextView(ctx);
        LayoutParams bookStatsParams = new LayoutParams(-2, -2);
        bookStatsParams.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        bookStatsParams.addRule(RelativeLayout.BELOW, authorText.getId());
        bookStatsParams.topMargin = TEXT_MARGIN;
        statsText.setLayoutParams(bookStatsParams);
        statsText.setTextColor(0xA5FCFCFC);
        statsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        statsText.setMaxLines(1);
        statsText.setEllipsize(TextUtils.TruncateAt.END);
        statsText.setIncludeFontPadding(false);
        addView(statsText);

        // 免费试听入口
        auditionButton = createAuditionButton(ctx);
        addView(auditionButton);
    }
    
    /**
     * 创建"免费试听/播放中"按钮（根据播放状态显示不同图标）
     */
    private LinearLayout createAuditionButton(Context ctx) {
        LinearLayout container = new LinearLayout(ctx);
        LayoutParams containerParams = new LayoutParams(
                BUTTON_WIDTH, ROW_HEIGHT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.setLayoutParams(containerParams);
        container.setGravity(Gravity.CENTER);
        container.setBackgroundDrawable(createButtonBackground(ctx));
        container.setOrientation(LinearLayout.HORIZONTAL);

        // Hidden at first; updateState shows it only in the loading state and stopLoading hides it
        // again.
        loadingIcon = new ImageView(ctx);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
                LOADING_ICON_SIZE, LOADING_ICON_SIZE);
        loadingIcon.setLayoutParams(loadingParams);
        loadingIcon.setPadding(ICON_PADDING, ICON_PADDING, ICON_PADDING, ICON_PADDING);
        loadingIcon.setImageResource(R.drawable.voice_control_loading_white);
        loadingIcon.setVisibility(GONE);
        container.addView(loadingIcon);

        indicatorView = new View(ctx);
        // The indicator has no initial visibility change, so it stays visible until the first
        // updateState call with a bound bean hides it or starts it.
        waveDrawable = new DialogVisibilityHelper(indicatorView, 0f);
        waveDrawable.setLoop(true);
        indicatorView.setBackgroundDrawable(waveDrawable);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                LOADING_ICON_SIZE, LOADING_ICON_SIZE);
        indicatorView.setLayoutParams(indicatorParams);
        // Nudges the wave 1dp left, toward the spinner's slot.
        indicatorView.setTranslationX(-Util.dipToPixel2(1));
        container.addView(indicatorView);

        // 播放状态文本
        actionText = new TextView(ctx);
        actionText.setTextColor(0xFFFCFCFC);
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        actionText.setMaxLines(1);
        actionText.setIncludeFontPadding(false);
        container.addView(actionText);
        Util.setContentDesc(container, "BookBrowserAuditionButton");
        return container;
    }

    private Drawable createCoverBackground(Context ctx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(Util.dipToPixel2(1), 0x21FCFCFC);
        drawable.setColor(0xD8000000);
        drawable.setCornerRadius(Util.dipToPixel2(ctx, 4));
        return drawable;
    }

    private Drawable createButtonBackground(Context ctx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Util.dipToPixel2(12));
        drawable.setColor(0xFFE8554D);
        return drawable;
    }

    /**
     * 更新播放状态（0空闲, 1准备中, 2播放中）
     */
    private void updateState(int state, boolean wasPlayed) {
        this.state = state;
        if (audioBean == null) {
            return;
        }
        if (STATE_LOADING == state) {
            indicatorView.setVisibility(GONE);
            waveDrawable.stop();
            loadingIcon.setVisibility(VISIBLE);
            startRotation();
            actionText.setText(PLAYING_TEXT);
            // In the busy states the label moves SMALL_GAP left, closer to the icon. The idle
            // branch resets this to 0.
            actionText.setTranslationX(-SMALL_GAP);
            playing = true;
        } else if (STATE_PLAYING == state) {
            stopLoading();
            indicatorView.setVisibility(VISIBLE);
            waveDrawable.start();
            actionText.setText(PLAYING_TEXT);
            actionText.setTranslationX(-SMALL_GAP);
            playing = true;
        } else {  // STATE_IDLE
            stopLoading();
            waveDrawable.stop();
            indicatorView.setVisibility(GONE);
            // Idle shows "继续播放" once the book has been played and "免费试听" otherwise.
            if (wasPlayed) {
                actionText.setText(CONTINUE_PLAY_TEXT);
            } else {
                actionText.setText(FREE_AUDITION_TEXT);
            }
            actionText.setTranslationX(0);
            playing = false;
        }
    }

    // 开始旋转加载图标
    private void startRotation() {
        // The animator is created once and reused. If it is already running, a repeated call
        // leaves it alone instead of restarting it from 0°.
        if (rotationAnimator == null) {
            rotationAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            rotationAnimator.setDuration(ROTATION_DURATION);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    if (loadingIcon != null) {
                        float progress = animation.getAnimatedFraction();
                        // The linear fraction 0–1 maps to degrees. For example, 200 ms into an 800
                        // ms cycle gives 0.25, which is 90°.
                        float rotation = progress * 360f;
                        loadingIcon.setRotation(rotation);
                    }
                }
            });
        }
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    // 停止旋转并隐藏加载图标
    private void stopLoading() {
        // 停止动画
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        // 隐藏加载图标
        if (loadingIcon != null) {
            loadingIcon.setVisibility(GONE);
        }
    }

    /**
     * Returns true only when a saved chapter is found and playback is requested. The loading state
     * is applied before the lookup, so the spinner appears whether or not a chapter is found.
     */
    public boolean playLastChapter(BookBrowserPresenter presenter) {
        if (audioBean == null || TextUtils.isEmpty(audioBean.bookId)) {
            return false;
        }
        // A bookId that is not numeric makes Integer.valueOf throw NumberFormatException out of
        // this method.
        int bookId = Integer.valueOf(audioBean.bookId);
        if (bookId <= 0) {
            return false;
        }
        updateState(STATE_LOADING, false);
        final Bundle bundle = PluginRely.getLastPlayTasker(bookId);
        // -1 is the "no saved chapter" value, both here and as the default read from the bundle.
        int chapterId = -1;
        String chapterName = null;
        if (bundle != null) {
            chapterId = bundle.getInt("mChapterId", -1);
            if (chapterId != -1) {
                chapterName = bundle.getString("mChapterName");
                PluginRely.play(bookId, audioBean.bookName, chapterId, chapterName, audioBean.audioType);
                // The presenter hears about the play after the request is sent to PluginRely.
                presenter.onAudioPlay(audioBean, false);
                return true;
            }
        }
        return false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Does the same unregistering as onDetachedFromWindow. Because the field becomes null, the
     * next attach registers a fresh listener.
     */
    public void releasePlayListener() {
        if (playStateListener != null) {
            PluginRely.removePlayStateCallback(playStateListener);
            playStateListener = null;
        }
    }

    /**
     * bean must not be null, because it is dereferenced at once. Without a bookId the texts change
     * but the button keeps its previous state. A bean that is already playing counts as having
     * been played.
     */
    public void bindAudioBean(BookBrowserAudioBean bean) {
        this.audioBean = bean;
        MessageImageLoader.loadImage(coverView, bean.picUrl, COVER_WIDTH, COVER_HEIGHT);
        titleText.setText(bean.bookName);
        authorText.setText(bean.player);
        statsText.setText(bean.pv);
        if (TextUtils.isEmpty(bean.bookId)) {  // 无书籍id时不更新播放状态
            return;
        }
        if (bean.isPlaying()) {
            updateState(STATE_PLAYING, true);
        } else {
            updateState(STATE_IDLE, bean.hasPlayed());
        }
    }

    public void setOnAuditionClickListener(View.OnClickListener listener) {
        auditionButton.setOnClickListener(listener);
    }

    /**
     * Reapplies the stored state with the bean's played flag. It needs a bound bean, since
     * audioBean is dereferenced; onVisibilityChanged checks this before calling.
     */
    public void refreshState() {
        updateState(state, audioBean.hasPlayed());
    }

    /**
     * Stops only the wave animation. Visibility, label and state stay as they are.
     */
    public void stopIndicator() {
        waveDrawable.stop();
    }

    /**
     * The button goes idle with the "继续播放" label before the player is asked to pause.
     */
    public void pausePlayback() {
        updateState(STATE_IDLE, true);
        PluginRely.pause();
    }

    @Override
    protected void onAttachedToWindow() {
        // The null check keeps repeated attaches from registering a second listener.
        super.onAttachedToWindow();
        if (playStateListener == null) {
            playStateListener = new PlayStateListener();
            PluginRely.addPlayStateCallback(playStateListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both animations and unregisters the callback, so player events no longer reach
        // this view after it leaves the window.
        super.onDetachedFromWindow();
        stopIndicator();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        if (playStateListener != null) {
            PluginRely.removePlayStateCallback(playStateListener);
            playStateListener = null;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible reapplies the button state, or idle with no bean bound. Becoming hidden
        // only stops the animations and leaves the labels alone.
        if (visibility == VISIBLE) {
            if (audioBean == null) {
                updateState(STATE_IDLE, false);
            } else {
                refreshState();
            }
        } else {
            stopIndicator();
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
            }
        }
    }

    /**
     * Reacts only to cancel, media-error and player-state events, and only for the bound book.
     * Each match posts updateState to APP.getCurrHandler() instead of changing the views inside
     * the callback.
     */
    private class PlayStateListener implements PluginRely.OnPlayStateChangedListener {

        @Override
        public void loadPlayTasker(int bookId, int chapterId) {

        }

        @Override
        public void loadPlayTaskerFinish(Bundle bundle) {

        }

        @Override
        public void loadFeeTasker(Bundle bundle) {

        }

        @Override
        public void cancel(int bookId, int chapterId) {
            // A cancel for the bound book puts the button in idle with the "继续播放" label. Events
            // for other book ids are ignored.
            if (audioBean != null && !TextUtils.isEmpty(audioBean.bookId)) {
                int bid = Integer.valueOf(audioBean.bookId);
                if (bookId == bid) {
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            updateState(STATE_IDLE, true);
                        }
                    });
                }
            }

        }

        @Override
        public void onMediaError(int bookId, int chapterId, Exception e) {
            // A media error is handled like a cancel: idle with the "继续播放" label, and only for the
            // bound book.
            if (audioBean != null && !TextUtils.isEmpty(audioBean.bookId)) {
                int bid = Integer.valueOf(audioBean.bookId);
                if (bookId == bid) {
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            updateState(STATE_IDLE, true);
                        }
                    });
                }
            }

        }

        @Override
        public void onMediaParepared(Bundle bundle, int duration) {

        }

        @Override
        public void onBufferingProgressChanged(Bundle bundle, int percent) {

        }

        @Override
        public void onPlayerStateChanged(Bundle bundle, int state) {
            // 播放器状态映射为按钮状态：1、5 准备中，3 播放中，其余空闲
            int audioState = STATE_IDLE;
            switch (state) {
                case 1:
                case 5:
                    audioState = STATE_LOADING;
                    break;
                case 3:
                    audioState = STATE_PLAYING;
                    break;
                default:
                    break;
            }
            // The event's "mBookId" must match the bean's numeric id. For example, state 5 for the
            // same book shows the spinner with "播放中".
            if (bundle != null && audioBean != null && !TextUtils.isEmpty(audioBean.bookId)) {
                int bookId = bundle.getInt("mBookId");
                final int bid = Integer.valueOf(audioBean.bookId);
                if (bookId == bid) {
                    // audioState is assigned more than once, so the anonymous Runnable needs this
                    // final copy.
                    final int finalAudioState = audioState;
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // wasPlayed is true, so an idle state reached through the player reads
                            // "继续播放".
                            updateState(finalAudioState, true);
                        }
                    });
                }
            }
        }

        @Override
        public void onPlayPositionChanged(Bundle bundle, int i) {

        }
    }
}
