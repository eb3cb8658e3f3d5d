/*
 * Builds an audio playback control panel entirely in code, with no layout file for the panel
 * itself. The panel has a row of download, timer, menu and voice items, a seek row with a speed
 * badge, a row of rewind, previous, play, next and forward buttons, and a listen-while-reading
 * bar. The host pushes state in through bindControls and the individual setters. Taps are routed
 * by onClick to a PlayControlClickedListener, and finished drags go to a SeekStopTrackingListener.
 * The seeking flag, totalDuration and the cached totalTimeText are shared between playback updates
 * and the drag callbacks, so progress pushed from outside is ignored while the user is dragging
 * the thumb.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.tools.Util;

public class PlayControllerLayout extends FrameLayout implements View.OnClickListener {
    private static final String PURCHASE_TEXT = "购买";
    /**
     * Computed once at class load from the application context rather than the view's context. The
     * thumb bounds listener doubles it to place the time tip 40dp below the top of the control
     * row.
     */
    private static final int thumbOffset = Util.dipToPixel(PluginRely.getAppContext(), 20);
    private static final int smallPadding = Util.dipToPixel(PluginRely.getAppContext(), 8);
    public RelativeLayout listenReadLayout;
    private PlayControlClickedListener clickListener;
    private SeekStopTrackingListener seekListener;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, setProgress
     * returns at once so playback updates cannot move the thumb under the user's finger.
     */
    private boolean seeking;
    /**
     * Reused for every label build; its length is reset to zero first, so no new builder is
     * allocated on each progress tick.
     */
    private StringBuffer timeBuilder = new StringBuffer();
    /**
     * Last total passed to setProgress. Drag callbacks multiply the 0–100 progress by it to get a
     * time position.
     */
    private int totalDuration;
    /**
     * Cached formatted total. updateTimeText rebuilds it only when it is empty or "00:00", and
     * setProgress clears it when the total changes.
     */
    private String totalTimeText;
    private LinearLayout timingLayout;
    private TextView downloadText;
    private ImageView loadingView;
    private ValueAnimator rotateAnimator;
    private LinearLayout controlRow;
    private TextView timingText;
    private ThumbDrawable thumbDrawable;
    private ImageView rewindButton;
    private ImageView forwardButton;
    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;
    private RelativeLayout speedLayout;
    private TextView speedText;
    private LinearLayout downloadItem;
    private LinearLayout voiceItem;
    private NoRequestLayoutSeekBar seekBar;//音频播放进度条
    /**
     * Image alpha on the 0–255 scale given to the previous and next buttons when there is no
     * chapter in that direction; set to 90 at the end of initView.
     */
    private int disabledAlpha;
    private FrameLayout seekContainer;
    private LinearLayout menuLayout;
    private TextView menuText;
    private TextView voiceText;
    private ImageView downloadIcon;
    /**
     * Floating rounded tip that shows the thumb's time label while a drag is in progress; it stays
     * GONE otherwise.
     */
    private TextView ideaGuideTopDismissed;

    public PlayControllerLayout(Context context) {
        this(context, null);
    }

    public PlayControllerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before bindListeners, because every view that bindListeners dereferences
     * is created inside initView.
     */
    public PlayControllerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        bindListeners();
    }

    /**
     * Rounded rectangle with a 12dp corner radius and a translucent fill, used as the background
     * of the listen-while-reading bar.
     */
    private Drawable createRoundBackground() {
        GradientDrawable background = new GradientDrawable();

        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(Util.dipToPixel(getContext(), 12));
        background.setColor(getResources().getColor(R.color.color_26FFFFFF));
        return background;
    }

    /**
     * Creates the spinner animator lazily on first use. Each turn lasts 800 ms, the linear
     * fraction is mapped to 0–360 degrees of rotation, and it repeats forever. The isRunning check
     * means repeated calls, for example from repeated setPlayStatus(1), do not restart the spin
     * from zero.
     */
    private void startLoading() {
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(800);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(animation -> loadingView.setRotation(animation.getAnimatedFraction() * 360));
        }

        if (!rotateAnimator.isRunning()) {
            loadingView.setVisibility(VISIBLE);
            rotateAnimator.start();
        }
    }

    /**
     * Cancels the infinite animator and hides the spinner so the play icon beneath it shows again;
     * calling it when nothing is spinning is harmless.
     */
    private void stopLoading() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        if (loadingView.getVisibility() == VISIBLE) {
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * Empty or null names are ignored, so the label keeps its last value, or the initial "音色选择",
     * instead of going blank.
     */
    private void updateVoiceText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        voiceText.setText(text);
    }

    /**
     * The speed view is null-checked here, but every other view is assumed to exist because
     * initView has just built it.
     */
    private void bindListeners() {
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        if (speedLayout != null) {
            speedLayout.setOnClickListener(this);
        }
        timingLayout.setOnClickListener(this);
        downloadItem.setOnClickListener(this);
        voiceItem.setOnClickListener(this);
        listenReadLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
    }

    /**
     * Produces "current/total" and hands it to the thumb drawable. Example: setProgress(30, 120)
     * after a total change finds totalTimeText empty, formats 120 once and caches it. Later ticks
     * with the same total then format only the current part.
     */
    private void updateTimeText(int totalDuration, String currentPart) {
        timeBuilder.setLength(0);
        if (TextUtils.isEmpty(totalTimeText) || "00:00".equals(totalTimeText)) {
            totalTimeText = Util.timeToMediaString(totalDuration);
        }

        timeBuilder
                .append(currentPart)
                .append("/")
                .append(totalTimeText);

        thumbDrawable.setLabel(timeBuilder.toString(), true);
    }


    /**
     * Returns a 44dp-high bar with 12dp side and top margins. It uses LinearLayout.LayoutParams
     * because the caller adds it to the vertical content layout. The icon and text are wrapped in
     * a row that is centred in the RelativeLayout.
     */
    private RelativeLayout createListenReadLayout(Context context) {
        int padding = Util.dipToPixel(context, 12);

        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(getResources(), 44));

        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        layoutParams.topMargin = padding;
        layout.setLayoutParams(layoutParams);
        layout.setPadding(padding, 0, padding, 0);
        layout.setBackgroundDrawable(createRoundBackground());
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.ic_tts_play_icon);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(Util.dipToPixel(context, 18), Util.dipToPixel(context, 18));
        imgParams.rightMargin = Util.dipToPixel(context, 3);
        contentLayout.addView(image, imgParams);

        TextView text = new TextView(context);
        text.setText("边听边读");

        text.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentLayout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(contentLayout, contentParams);
        return layout;
    }


    /**
     * Stacks the play icon and the loading spinner at the same size, both centred. The spinner is
     * added second, so it draws over the icon. Its 14dp padding makes it a ring inside the button.
     * mutate() gives this view its own drawable state, so clearing the colour filter does not
     * touch other users of the same resource.
     */
    private RelativeLayout createPlayButton(Context context, int size) {
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        playButton = new ImageView(context);
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(size, size);
        playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setLayoutParams(playParams);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_play));
        container.addView(playButton);
        loadingView = new ImageView(context);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(size, size);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParams);
        int loadingPadding = Util.dipToPixel(context, 14);
        loadingView.setPadding(loadingPadding, loadingPadding, loadingPadding, loadingPadding);
        loadingView.setImageResource(R.drawable.tts_player_control_loading);
        loadingView.getDrawable().mutate().setColorFilter(null);
        loadingView.setVisibility(GONE);
        container.addView(loadingView);
        return container;
    }

    /**
     * Assembles the panel top to bottom in a vertical LinearLayout: a FrameLayout holding the
     * control row and the floating tip, then the seek row, then the button row, then the
     * listen-while-reading bar. Several fields used later by listeners and setters are assigned
     * here, so their order of creation matters.
     */
    private void initView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);

        // 控件文字统一颜色
        int labelGray = getResources().getColor(R.color.color_B3FFFFFF);

        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(root);

        controlRow = new LinearLayout(context);
        // Clipping is turned off so child content may draw outside the row's bounds.
        controlRow.setClipChildren(false);
        controlRow.setOrientation(LinearLayout.HORIZONTAL);
        controlRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel(context, 87)));
        controlRow.setPadding(0, 0, 0, Util.dipToPixel2(20));
        root.addView(controlRow);

        // createTopTip assigns ideaGuideTopDismissed, so it must run before the tip is added.
        // Adding the tip after the control row puts it above that row in the FrameLayout's drawing
        // order.
        createTopTip();
        root.addView(ideaGuideTopDismissed);

        downloadItem = createControlItem(context, labelGray, "下载", R.drawable.ic_tts_download);
        // The item views share the same child ids, so each lookup is made on that item's container
        // rather than on the whole panel to get the correct child.
        downloadText = downloadItem.findViewById(R.id.id_tts_control_tv);
        downloadIcon = downloadItem.findViewById(R.id.id_tts_control_iv);
        // Download starts hidden; setDownloadVisible, called from bindControls, shows it when the
        // host asks.
        downloadItem.setVisibility(GONE);
        controlRow.addView(downloadItem);

        timingLayout = createControlItem(context, labelGray, "定时", R.drawable.ic_tts_timing);
        timingText = timingLayout.findViewById(R.id.id_tts_control_tv);
        controlRow.addView(timingLayout);

        menuLayout = createControlItem(context, labelGray, "目录", R.drawable.ic_tts_menu);
        menuText = menuLayout.findViewById(R.id.id_tts_control_tv);
        controlRow.addView(menuLayout);

        voiceItem = createControlItem(context, labelGray, "音色选择", R.drawable.ic_tts_voice);
        voiceText = voiceItem.findViewById(R.id.id_tts_control_tv);
        controlRow.addView(voiceItem);

        RelativeLayout seekRow = new RelativeLayout(context);
        seekRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel(context, 24)));
        seekRow.setPadding(Util.dipToPixel(context, 20), 0, Util.dipToPixel2(15), 0);
        contentLayout.addView(seekRow);

        // The speed badge needs an id before the seek container is laid out, because the LEFT_OF
        // rule below refers to it by id to keep the bar to the badge's left.
        speedLayout = new RelativeLayout(context);
        speedLayout.setId(R.id.id_tts_control_speed);
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.ic_tts_speed);
        speedLayout.addView(img);
        speedText = new TextView(context);
        speedText.setTypeface(Typeface.DEFAULT_BOLD);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        speedText.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textParams.bottomMargin = Util.dipToPixel(getResources(), 4);
        textParams.leftMargin = Util.dipToPixel(getResources(), 15);
        speedLayout.addView(speedText, textParams);

        RelativeLayout.LayoutParams speedParams = new RelativeLayout.LayoutParams(Util.dipToPixel(getResources(), 34), ViewGroup.LayoutParams.WRAP_CONTENT);
        speedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        speedParams.addRule(RelativeLayout.CENTER_VERTICAL);
        speedLayout.setLayoutParams(speedParams);
        seekRow.addView(speedLayout);
        int dureationLeftPadding = Util.dipToPixel(context, 5);
        seekContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams seekContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        seekContainerParams.addRule(RelativeLayout.LEFT_OF, speedLayout.getId());
        seekContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        seekContainerParams.rightMargin = Util.dipToPixel2(10);
        seekContainer.setLayoutParams(seekContainerParams);
        seekRow.addView(seekContainer);

        // The thumb must be created before any drag callback runs, since createSeekThumb is where
        // thumbDrawable is assigned. The secondary progress is filled to 100 so the whole
        // secondary track shows.
        seekBar = (NoRequestLayoutSeekBar) View.inflate(context, R.layout.tts_seekbar, null);
        seekBar.setThumb(createSeekThumb());

        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(100);
        seekBar.setThumbOffset(0);
        seekBar.setDuplicateParentStateEnabled(true);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.voice_play_control_seek_style));
        seekBar.setBackground(getResources().getDrawable(R.drawable.voice_seek_bar_background));
        seekBar.setPadding(0, dureationLeftPadding, 0, dureationLeftPadding);
        FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBar.setLayoutParams(seekBarParams);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rewrite the label here; programmatic setProgress calls already
                // build it themselves. Example: progress 25 with totalDuration 200000 formats
                // 50000 as the current part, then copies the new label into the visible tip.
                if (fromUser) {
                    String currentTimeText = Util.timeToMediaString((long) (progress /
                            100.0 * totalDuration));
                    updateTimeText(totalDuration, currentTimeText);
                    ideaGuideTopDismissed.setText(thumbDrawable.getLabel());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the drag as started and turns gestures off through PluginRely, so
                // horizontal movement is not taken by another gesture handler. It then refreshes
                // the thumb label and shows the tip with that text.
                seeking = true;
                PluginRely.enableGesture(false);
                thumbDrawable.updateLabel();
                if (ideaGuideTopDismissed.getVisibility() != VISIBLE) {
                    ideaGuideTopDismissed.setVisibility(VISIBLE);
                }
                if (ideaGuideTopDismissed != null && thumbDrawable != null) {
                    ideaGuideTopDismissed.setText(thumbDrawable.getLabel());
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clears the flag so setProgress resumes, and hides the tip. It reports the drop
                // point as a fraction of 1 plus a time position. Example: progress 50 gives
                // percent about 0.5, and with totalDuration 1000 the position is 500.
                seeking = false;
                thumbDrawable.updateLabel();
                ideaGuideTopDismissed.setVisibility(GONE);
                if (seekListener != null) {
                    float percent = seekBar.getProgress() * 0.01f;
                    seekListener.onSeekStop(percent, (int) (totalDuration * percent));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        // 不拦截触摸事件
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        seekContainer.addView(seekBar);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The button row is 76dp tall. The four side buttons have weight 1 and zero width, so they
        // split whatever width remains after the fixed 60dp play container.
        int buttonSize = Util.dipToPixel(context, 76);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonSize);

        buttonLayoutParams.topMargin = Util.dipToPixel(getResources(), 10);//布局的下移
        buttonLayout.setLayoutParams(buttonLayoutParams);
        contentLayout.addView(buttonLayout);

        int btnPadding = Util.dipToPixel(context, 9);
        int edgeIconSize = Util.dipToPixel(context, 41);
        rewindButton = new ImageView(context);
        // Side buttons have uneven paddings, and previous and next have doubled inner padding,
        // which pulls the visible icons toward the play button.
        rewindButton.setPadding(Util.dipToPixel2(1), btnPadding, btnPadding, btnPadding);//布局的微调
        buttonLayout.addView(wrapControl(context, R.drawable.icon_player_rewind, edgeIconSize, rewindButton));

        previousButton = new ImageView(context);
        previousButton.setPadding(0, btnPadding, btnPadding * 2, btnPadding);
        buttonLayout.addView(wrapControl(context, R.drawable.icon_player_pre, edgeIconSize, previousButton));

        buttonLayout.addView(createPlayButton(context, Util.dipToPixel(context, 60)));

        nextButton = new ImageView(context);
        nextButton.setPadding(btnPadding * 2, btnPadding, 0, btnPadding);//布局的微调
        buttonLayout.addView(wrapControl(context, R.drawable.icon_player_next, edgeIconSize, nextButton));

        forwardButton = new ImageView(context);
        forwardButton.setPadding(btnPadding, btnPadding, 0, btnPadding);//布局的微调
        buttonLayout.addView(wrapControl(context, R.drawable.icon_player_forward, edgeIconSize, forwardButton));

        // Set last; it takes effect the first time setNavEnabled runs with a missing chapter.
        disabledAlpha = 90;

        // 边听边读入口
        listenReadLayout = createListenReadLayout(context);
        contentLayout.addView(listenReadLayout);
    }

    /**
     * 将按钮包装进等分宽度的容器中并居中
     */
    private View wrapControl(Context context, int drawableRes, int iconSize, ImageView imageView) {
        // Zero width plus weight 1 gives each wrapped button an equal share of the row. The image
        // itself stays wrap-content and is centred with a shared circular background.
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imgParams);
        imageView.setBackgroundResource(R.drawable.icon_play_background);
        imageView.setImageResource(drawableRes);
        container.addView(imageView);
        return container;
    }

    /**
     * The bounds listener fires as the thumb moves and keeps the tip centred over it. Example:
     * with seekContainer at x 20, thumb left 100 and right 140, and a tip 80 wide, the tip's x is
     * 20 + 120 − 40 = 100. Its y is the control row's y plus twice thumbOffset.
     */
    private Drawable createSeekThumb() {
        thumbDrawable = new ThumbDrawable(getContext());
        thumbDrawable.setThumbColor(getResources().getColor(com.kwad.sdk.R.color.white));
        thumbDrawable.setBoundsListener((left, top, right, bottom) -> {
            // 提示框跟随滑块水平居中
            if (ideaGuideTopDismissed != null && ideaGuideTopDismissed.getVisibility() == VISIBLE) {
                ideaGuideTopDismissed.setY(controlRow.getY() + thumbOffset * 2);
                ideaGuideTopDismissed.setX(seekContainer.getX() + (left + (right - left) * .5f - ideaGuideTopDismissed.getWidth() * .5f));
            }
        });
        return thumbDrawable;
    }

    /**
     * Builds one equal-width column with an icon above a single-line, end-ellipsized 12dp label.
     * The fixed ids let callers fetch the icon and text from the returned container.
     */
    private LinearLayout createControlItem(Context context, int textColor, String text, int iconRes) {
        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setId(R.id.id_tts_control_iv);
        imageView.setImageResource(iconRes);
        container.addView(imageView, imageParams);


        TextView textView = new TextView(context);
        textView.setId(R.id.id_tts_control_tv);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(textColor);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        textView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.topMargin = Util.dipToPixel2(3);
        container.addView(textView, textParams);

        return container;
    }

    /**
     * Creates the hidden tip: 36dp tall, 18dp rounded dark background, 15dp side padding, white
     * centred 12dp text. Font padding is turned off so the text sits centred in the fixed height.
     */
    public void createTopTip() {
        ideaGuideTopDismissed = new TextView(getContext());
        ideaGuideTopDismissed.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(18), getResources().getColor(R.color
                .color_E6000000)));
        ideaGuideTopDismissed.setGravity(Gravity.CENTER);
        ideaGuideTopDismissed.setTextColor(Color.WHITE);
        ideaGuideTopDismissed.setIncludeFontPadding(false);
        ideaGuideTopDismissed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        ideaGuideTopDismissed.setVisibility(GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                Util.dipToPixel2(36));


        ideaGuideTopDismissed.setLayoutParams(layoutParams);

        int horizontalPadding = Util.dipToPixel(getContext(), 15);
        ideaGuideTopDismissed.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    /**
     * Ignores empty input, so the badge keeps its previous value; otherwise it shows the text in
     * lower case.
     */
    public void setSpeedText(String text) {
        if (!TextUtils.isEmpty(text)) {
            speedText.setText(text.toLowerCase());
        }
    }

    public void setVoiceName(String text) {
        updateVoiceText(text);
    }

    /**
     * Disabling the bar blocks dragging, so no SeekStopTrackingListener calls happen while it is
     * off.
     */
    public void setSeekEnabled(boolean seekEnable) {
        if (seekBar == null) {
            return;
        }
        seekBar.setEnabled(seekEnable);
    }

    public void setClickListener(PlayControlClickedListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Converts the current position to a 0–100 percent with truncation. Example: (30, 120) gives
     * 30 / 120 × 100 = 25. It also pushes that percent to TtsEntryUtils when an instance exists. A
     * change of total clears the cached total text so updateTimeText formats the new one.
     */
    public void setProgress(int currentProgress, int totalDuration) {
        if (seeking) {
            return;
        }
        if (totalDuration != this.totalDuration) {
            totalTimeText = "";
        }
        this.totalDuration = totalDuration;
        updateTimeText(totalDuration, Util.timeToMediaString(currentProgress));
        int progress = (int) (currentProgress * 1.0 / totalDuration * 100);
        if (TtsEntryUtils.getInstance2() != null) {
            TtsEntryUtils.getInstance2().setTtsLayoutIndex(progress);
        }
        seekBar.setProgress(progress);
    }

    public void setSeekListener(SeekStopTrackingListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Applies a whole ControlBean in one pass. Because setProgress is among the steps, a call made
     * during a drag leaves the thumb and time label alone while the other fields still update.
     */
    public void bindControls(TTSPlayPage.ControlBean controlBean) {
        setDownloadVisible(controlBean.downloadVisible);
        setPlayStatus(controlBean.playStatus);
        setNavEnabled(controlBean.isHasPreChap, controlBean.isHasNextChap);
        setProgress(controlBean.progress, controlBean.totalDuration);
        setSpeedText(controlBean.speed);
        setMenuText(controlBean.menuCount);
        setDownloadText(controlBean.downloadText, controlBean.isHasDownload);
        setSeekEnabled(controlBean.isSeekEnable);
        updateVoiceText(controlBean.voiceName);
    }


    /**
     * Only the image alpha changes; the buttons stay clickable, and onClick still forwards
     * previous and next taps either way.
     */
    public void setNavEnabled(boolean isHasPreChap, boolean isHasNextChap) {
        if (isHasPreChap) {
            previousButton.setAlpha(255);
        } else {
            previousButton.setAlpha(disabledAlpha);
        }
        if (isHasNextChap) {
            nextButton.setAlpha(255);
        } else {
            nextButton.setAlpha(disabledAlpha);
        }
    }

    public void hideLoading() {
        stopLoading();
    }

    /**
     * The status is stored as the button's tag, which onPlayClick receives through the view. 0 and
     * 4 show the play icon with no spinner; 1 shows pause and starts the spinner; 3 shows pause
     * and stops it. Any other value only updates the tag.
     */
    public void setPlayStatus(int playStatus) {
        playButton.setTag(playStatus);
        switch (playStatus) {
            case 0:
            case 4: {
                stopLoading();
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_play));
                break;
            }
            case 1: {
                startLoading();
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_pause));
                break;
            }
            case 3: {
                stopLoading();
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_pause));
                break;
            }
            default:
                break;
        }
    }

    public void setTimingText(String text) {
        timingText.setText(text);
    }

    public void setDownloadVisible(int visible) {
        downloadItem.setVisibility(visible);
    }

    /**
     * Empty text returns before anything changes, including the icon. When already downloaded, the
     * item is dimmed and its click listener is removed, so taps no longer reach onClick.
     */
    public void setDownloadText(String text, boolean isHasDownload) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (isHasDownload) {
            downloadIcon.setImageResource(R.drawable.ic_tts_downloaded);
            downloadText.setTextColor(getResources().getColor(R.color.color_66FFFFFF));
            downloadItem.setOnClickListener(null);
        } else {
            downloadIcon.setImageResource(R.drawable.ic_tts_download);
            downloadText.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        }
        downloadText.setText(text);
    }

    /**
     * Returns the bar's progress, which this class treats as a percent, or 0 if the bar does not
     * exist.
     */
    public int getSeekProgress() {
        if (seekBar == null) {
            return 0;
        }
        return seekBar.getProgress();
    }

    public void setMenuText(String text) {
        menuText.setText(text);
    }

    /**
     * Every exit path reports the tap to the analytics helper, including the no-listener and
     * quick-click cases. A tap during the quick-click window is dropped before dispatch. Views are
     * matched by identity against the fields set in initView.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == rewindButton) {
            clickListener.onRewindClick();
        } else if (v == previousButton) {
            clickListener.onPreviousClick();
        } else if (v == playButton) {
            clickListener.onPlayClick(v);
        } else if (v == nextButton) {
            clickListener.onNextClick();
        } else if (v == forwardButton) {
            clickListener.onForwardClick();
        } else if (v == speedLayout) {
            clickListener.onSpeedClick();
        } else if (v == timingLayout) {
            clickListener.onTimingClick();
        } else if (v == downloadItem) {
            clickListener.onDownloadClick();
        } else if (v == voiceItem) {
            clickListener.onVoiceClick();
        } else if (v == listenReadLayout) {
            clickListener.onBottomBarClick();
        } else if (v == menuLayout) {
            clickListener.onMenuClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * The spinner animator repeats forever, so it is cancelled when the view leaves the window to
     * stop it from running on a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Callbacks for the panel's taps. onPlayClick gets the play button, whose tag holds the last
     * status given to setPlayStatus.
     */
    public interface PlayControlClickedListener {
        void onRewindClick();

        void onPreviousClick();

        void onPlayClick(View view);

        void onNextClick();

        void onForwardClick();

        void onSpeedClick();

        void onTimingClick();

        void onCloseClick();

        void onDownloadClick();

        void onVoiceClick();

        void onBackClick();

        void onBottomBarClick();

        void onMenuClick();

        void onMoreClick();
    }

    /**
     * percent is the drop point from 0 to 1, and position is totalDuration multiplied by percent,
     * truncated to int.
     */
    public interface SeekStopTrackingListener {
        void onSeekStop(float percent, int position);
    }
}
