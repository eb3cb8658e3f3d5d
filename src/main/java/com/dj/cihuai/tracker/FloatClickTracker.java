package com.dj.cihuai.tracker;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.TtsFloatViewManager;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the listening state that the play-trend icons and the TTS float window show: the tracked
 * icons animate while a book is read aloud, and the session names the book being listened to.
 */
public class FloatClickTracker {

    /** The book of the current listening session. */
    public static class TrackingSession {
        public final int bookId;
        public final String bookName;
        public final int bookType;

        TrackingSession(int bookId, String bookName, int bookType) {
            this.bookId = bookId;
            this.bookName = bookName;
            this.bookType = bookType;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<WeakReference<PlayTrendsView>> sViews = new ArrayList<>();
    private static TrackingSession sSession;
    private static boolean sEnabled = true;
    private static boolean sPlaying;

    public static TrackingSession getTrackingSession() {
        return sSession;
    }

    public static void attachPlayTrendsView(PlayTrendsView view) {
        track(view);
    }

    /** Adds the icon and shows the current state on it at once. */
    public static synchronized void track(PlayTrendsView view) {
        if (view == null) {
            return;
        }
        for (WeakReference<PlayTrendsView> ref : sViews) {
            if (ref.get() == view) {
                return;
            }
        }
        sViews.add(new WeakReference<>(view));
        applyState(view, sEnabled && (sPlaying || TtsEntryUtils.isPlaying()));
    }

    public static synchronized void untrack(PlayTrendsView view) {
        if (view == null) {
            return;
        }
        Iterator<WeakReference<PlayTrendsView>> it = sViews.iterator();
        while (it.hasNext()) {
            PlayTrendsView tracked = it.next().get();
            if (tracked == null || tracked == view) {
                it.remove();
            }
        }
        view.endAnim();
    }

    /** Called by the TTS manager on every status change of the book being read aloud. */
    public static void onTtsStatusChanged(TTSStatus status, int bookId, String bookName, int bookType) {
        if (status == TTSStatus.Play) {
            sSession = new TrackingSession(bookId, bookName, bookType);
            sPlaying = true;
        } else if (status == TTSStatus.Pause) {
            sPlaying = false;
        } else {
            sPlaying = false;
            sSession = null;
        }
        refreshViews();
    }

    /** Starts reading the saved position aloud and opens the listening page. */
    public static void startListen(boolean showAnim, int bookId, int bookType, String bookName, TTSSaveBean saveBean) {
        if (!sEnabled || saveBean == null) {
            return;
        }
        sSession = new TrackingSession(bookId, bookName, bookType);
        TtsEntryUtils.showPlayerFragment(saveBean, showAnim, true, null);
    }

    /**
     * Turns the listening entries on or off (off in teenager mode). When off, the session ends, the
     * icons stop and the float window is hidden after delayMs.
     */
    public static void setEnabled(boolean enabled, long delayMs) {
        sEnabled = enabled;
        if (!enabled) {
            sSession = null;
            sPlaying = false;
        }
        refreshViews();
        Runnable apply = () -> TtsFloatViewManager.getInstance().setFloatVisible(sEnabled && TtsEntryUtils.isPlaybackActive());
        if (delayMs > 0) {
            APP.getCurrHandler().postDelayed(apply, delayMs);
        } else {
            apply.run();
        }
    }

    /**
     * Called when a pop over the store page is dismissed (and when the page is built): the float
     * window comes back if a book is still being listened to.
     */
    public static void registerDismissTracker() {
        if (sEnabled && (sSession != null || TtsEntryUtils.isPlaybackActive())) {
            TtsFloatViewManager.getInstance().setFloatVisible(true);
        }
    }

    /** Shows the current state on every tracked icon again. */
    public static void refresh() {
        refreshViews();
    }

    private static void refreshViews() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(FloatClickTracker::refreshViews);
            return;
        }
        refreshOnMain();
    }

    private static synchronized void refreshOnMain() {
        boolean animate = sEnabled && sPlaying;
        Iterator<WeakReference<PlayTrendsView>> it = sViews.iterator();
        while (it.hasNext()) {
            PlayTrendsView view = it.next().get();
            if (view == null) {
                it.remove();
            } else {
                applyState(view, animate);
            }
        }
    }

    private static void applyState(PlayTrendsView view, boolean animate) {
        if (animate) {
            view.startAnim();
        } else {
            view.endAnim();
        }
    }
}
