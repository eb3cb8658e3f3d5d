/*
 * Floating reader control that switches between two panels: a listen panel with play, pause and a
 * dimmed "weak" pause button, and a reading panel with back-to-listen-position and current-page
 * buttons. showControls picks the panel, and onPlayStateChanged re-reads the playing flag from
 * TtsEntryUtils. refreshState then shows play when idle. While playing, it shows pause and posts a
 * 3-second main-thread message that swaps pause for the weak variant, and pauseWeakShown remembers
 * that swap. Clicks go to a ControlListener and are reported to the analytics tracker, and the
 * theme methods recolour both panels from the night-mode setting.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;

public class TTSReturnToTTSView extends LinearLayout {
    /**
     * Time in milliseconds the normal pause button stays visible before it is swapped for the weak
     * variant.
     */
    private static final long PAUSE_WEAK_DELAY = 3000L;
    /**
     * Set as Message.what on the delayed swap so hasMessages and removeMessages can find it; the
     * runnable alone carries no what code.
     */
    private static final int MSG_PAUSE_WEAK = 1001;
    private Handler handler;
    private Runnable pauseWeakRunnable;
    private LinearLayout playFloatLayout;
    private TextView playView;
    private TextView pauseView;
    private LinearLayout pauseWeakLayout;
    private TextView pauseWeakView;
    private LinearLayout readFloatLayout;
    private View controlDivider;
    private TextView backView;
    private TextView currentPageView;
    private ControlListener listener;
    /**
     * Playing state captured by showControls and onPlayStateChanged from
     * TtsEntryUtils.isPlaying(); refreshState branches on it.
     */
    boolean ttsMode;
    /**
     * True once the delayed swap has run; it keeps refreshState showing the weak pause instead of
     * restarting the 3-second wait, and refreshState clears it when playback is not running.
     */
    boolean pauseWeakShown;

    public TTSReturnToTTSView(Context context) {
        this(context, null);
    }

    public TTSReturnToTTSView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Both shorter constructors delegate here, so inflation, click wiring and theming happen on
     * every construction path.
     */
    public TTSReturnToTTSView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initViews(context);
    }

    /**
     * The handler and swap runnable are created before inflation; the runnable reads the view
     * fields only when it runs, after findViewById below has filled them.
     */
    private void initViews(Context context) {
        initHandler(context);
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_read_float_control, this, true);
        playFloatLayout = findViewById(R.id.Id_play_float_ll);
        playView = findViewById(R.id.Id_listen_play);
        pauseView = findViewById(R.id.Id_listen_pause);
        pauseWeakLayout = findViewById(R.id.Id_pause_weak_ll);
        pauseWeakView = findViewById(R.id.Id_listen_pause_weak);
        backView = findViewById(R.id.Id_back_listen_position);
        currentPageView = findViewById(R.id.Id_listen_current_page);
        controlDivider = findViewById(R.id.Id_control_divider);
        readFloatLayout = findViewById(R.id.Id_read_float_ll);
        // Each click handler forwards to the listener only when one is set, then reports the click
        // to the analytics helper whether or not a listener exists.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        currentPageView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowCurrentPage();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        playView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlay();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pauseView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPause();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The weak pause button calls the same onPause as the normal one; only its look differs.
        pauseWeakView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPause();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Applies night or day colours once at construction; a later change to the night setting
        // shows only when updateTheme is called again.
        updateTheme();
    }

    public void setListener(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * true shows the listen panel, hides the reading panel and refreshes play/pause; false does
     * the reverse and hides the weak pause button, but leaves pauseWeakShown and any queued swap
     * message as they are.
     */
    public void showControls(boolean show) {
        ttsMode = TtsEntryUtils.isPlaying();
        if (show) {
            playFloatLayout.setVisibility(VISIBLE);
            pauseWeakLayout.setVisibility(VISIBLE);
            readFloatLayout.setVisibility(GONE);
            refreshState();
        } else {
            playFloatLayout.setVisibility(GONE);
            pauseWeakLayout.setVisibility(GONE);
            pauseWeakView.setVisibility(GONE);
            readFloatLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Playing and not yet swapped: show pause and start the 3 s timer, so calls at t=0 and t=1 s
     * still swap at t=3 s because the second schedule is skipped. Playing and already swapped:
     * drop any timer and show the weak button. Not playing: drop the timer, show play and reset
     * the flag so the next playback starts with the normal pause again.
     */
    private void refreshState() {
        if (ttsMode) {
            playView.setVisibility(GONE);
            if (!isPauseWeakShown()) {
                pauseView.setVisibility(VISIBLE);
                schedulePauseWeak();
            } else {
                cancelPauseWeak();
                pauseWeakView.setVisibility(VISIBLE);
            }
        } else {
            cancelPauseWeak();
            playView.setVisibility(VISIBLE);
            pauseView.setVisibility(GONE);
            pauseWeakView.setVisibility(GONE);
            pauseWeakShown = false;
        }
    }

    private boolean isPauseWeakShown() {
        return pauseWeakShown;
    }

    /**
     * Skips when a swap message is already queued, so repeated refreshes do not push the deadline
     * back; Message.obtain with the runnable makes the handler run it as the message callback.
     */
    private void schedulePauseWeak() {
        if (handler == null || pauseWeakRunnable == null || handler.hasMessages(MSG_PAUSE_WEAK)) {
            return;
        }
        Message msg = Message.obtain(handler, pauseWeakRunnable);
        msg.what = MSG_PAUSE_WEAK;
        handler.sendMessageDelayed(msg, PAUSE_WEAK_DELAY);
    }

    /**
     * Removes by what code, which matches the message built in schedulePauseWeak.
     */
    private void cancelPauseWeak() {
        if (handler != null) {
            handler.removeMessages(MSG_PAUSE_WEAK);
        }
    }

    private void initHandler(Context context) {
        // Bound to the main looper so the swap runs on the UI thread, where the views may be
        // changed.
        handler = new Handler(Looper.getMainLooper());
        // After the delay, swap the pause button for its weaker variant
        pauseWeakRunnable = new Runnable() {
            @Override
            public void run() {
                pauseView.setVisibility(GONE);
                pauseWeakView.setVisibility(VISIBLE);
                pauseWeakShown = true;
            }
        };
    }

    /**
     * Recomputes the state from TtsEntryUtils.isPlaying() and redraws the listen buttons; a change
     * to playing may start the 3-second swap timer, and a change to stopped cancels it.
     */
    public void onPlayStateChanged(int status) {
        ttsMode = TtsEntryUtils.isPlaying();
        refreshState();
    }

    public void updateTheme() {
        updateTopControlsTheme();
        updateBottomControlsTheme();
    }

    /**
     * Returns early if any reading-panel view is missing. Night mode uses black text and the
     * _night icons, day mode uses white text, and the panel background and divider colour follow
     * the same flag.
     */
    public void updateTopControlsTheme() {
        if (readFloatLayout == null || backView == null || currentPageView == null
                || controlDivider == null) {
            return;
        }
        if (isNightMode()) {
            backView.setTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.black));
            currentPageView.setTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.black));
            // Puts the icon to the left of the text; the zeros leave the other three sides without
            // a drawable.
            backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_back_night, 0, 0, 0);
            currentPageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_listen_night, 0, 0, 0);
        } else {
            backView.setTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.white));
            currentPageView.setTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.white));
            backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_back, 0, 0, 0);
            currentPageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_listen, 0, 0, 0);
        }
        readFloatLayout.setBackgroundResource(isNightMode() ? R.drawable.bg_shape_read_float_control_night : R.drawable.bg_shape_read_float_control);
        controlDivider.setBackgroundResource(isNightMode() ? R.color.color_black_alpha_55 : R.color.color_white_alpha_35);
    }

    /**
     * Same night/day split for the listen panel; the weak pause button is optional here and gets
     * its own text colour and icon in each mode.
     */
    public void updateBottomControlsTheme() {
        if (playFloatLayout == null || playView == null || pauseView == null) {
            return;
        }
        if (isNightMode()) {
            playView.setTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.black));
            pauseView.setTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.black));
            playView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_start_night, 0, 0, 0);
            pauseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_pause_night, 0, 0, 0);
            if (pauseWeakView != null) {
                pauseWeakView.setTextColor(APP.getResources().getColor(R.color.color_8CFFFFFF));
                pauseWeakView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_pause_weak_night, 0, 0, 0);
            }
        } else {
            playView.setTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.white));
            pauseView.setTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.white));
            playView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_start, 0, 0, 0);
            pauseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_pause, 0, 0, 0);
            if (pauseWeakView != null) {
                pauseWeakView.setTextColor(APP.getResources().getColor(R.color.color_black_alpha_55));
                pauseWeakView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_float_control_pause_weak, 0, 0, 0);
            }
        }
        playFloatLayout.setBackgroundResource(isNightMode() ? R.drawable.bg_shape_read_float_control_night : R.drawable.bg_shape_read_float_control);
    }

    /**
     * Read on every call, so each theme update uses the current general config.
     */
    private boolean isNightMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /**
     * Callbacks for the panel buttons; both pause buttons map to onPause.
     */
    public interface ControlListener {
        void onPause();

        void onBack();

        void onPlay();

        void onShowCurrentPage();
    }
}
