/*
 * Keeps a single floating player view over the content of the activity in front while
 * text-to-speech is playing or paused and the player fragment is not shown. An activity lifecycle
 * callback registered in the constructor calls refresh on each resume, which rebuilds the book
 * info from the saved session and either shows the view or hides it. show recreates the view
 * whenever the front activity differs from the one it was built with, since the view holds its
 * activity as context. Progress updates go through setProgress, which also brings the view back
 * and syncs the play status, and bindActions wires cover, status and close taps to playback
 * control.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;

/**
 * 听书悬浮窗：在听（播放或暂停）而不在听书页时，在当前页面上显示在听的书；
 * 点封面回到听书页，点状态暂停或继续，点关闭停止听书
 */
public class TtsFloatViewManager {

    private static TtsFloatViewManager sInstance;

    private TtsFloatingView floatingView;
    private final FloatBookInfo bookInfo = new FloatBookInfo();
    private boolean shortViewEnabled;
    /**
     * Last page given to setCurrentPage, reapplied in show so a newly created view gets the same
     * position.
     */
    private String currentPage;

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            refresh(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only drops the view if it belongs to the destroyed activity; a view already moved to
            // a newer activity stays.
            if (floatingView != null && floatingView.getContext() == activity) {
                detach();
                // Cleared so the next show builds a view for the new activity instead of reusing
                // one that holds the destroyed activity.
                floatingView = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    private TtsFloatViewManager() {
        Context app = APP.getAppContext();
        // When no Application is available nothing is registered, and then only the explicit calls
        // below ever show the view.
        if (app != null && app.getApplicationContext() instanceof Application) {
            ((Application) app.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycle);
        }
    }

    /**
     * synchronized so two threads calling first at the same moment still get one instance and one
     * lifecycle registration.
     */
    public static synchronized TtsFloatViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new TtsFloatViewManager();
        }
        return sInstance;
    }

    public View getFloatView() {
        return floatingView;
    }

    public TtsFloatingView getFloatingView() {
        return floatingView;
    }

    /**
     * 听书页显示时传 false（先藏起来）；传 true 时在听就在当前页面显示
     */
    public void setFloatVisible(boolean visible) {
        if (visible) {
            refresh(APP.getCurrActivity());
        } else {
            // Hidden but not released, so the view stays attached and the next refresh or show can
            // make it visible again.
            hideFloatView(false);
        }
    }

    /**
     * 为这本书显示悬浮窗（开书后）
     */
    public void showFloatView(BookItem book) {
        if (book == null) {
            return;
        }
        bookInfo.bookId = book.mBookID;
        bookInfo.bookType = book.mType;
        bookInfo.filePath = book.mFile;
        bookInfo.bookName = book.mName;
        bookInfo.floatType = FloatingLayout.TTS_FLOAT_TYPE;
        // Same isPlaying-to-3-or-4 mapping that refresh and updatePlayStatus use.
        bookInfo.playStatus = TtsEntryUtils.isPlaying() ? 3 : 4;
        show(APP.getCurrActivity());
    }

    /**
     * 隐藏；release 时从页面上拿掉
     */
    public void hideFloatView(boolean release) {
        if (floatingView == null) {
            return;
        }
        floatingView.setVisibility(View.INVISIBLE);
        // Only release runs the view's release hook and removes it; a plain hide keeps it for
        // reuse.
        if (release) {
            floatingView.onRelease();
            detach();
            floatingView = null;
        }
    }

    /**
     * 朗读进度（0..100）。在听而悬浮窗没显示（如刚离开听书页）时先显示出来
     */
    public void setProgress(float progress) {
        // Brings the view back when the player fragment is gone and the view is missing or hidden,
        // such as right after leaving the player page; while the fragment exists this step is
        // skipped.
        if (TTSPlayerFragment.currentInstance == null
                && (floatingView == null || floatingView.getVisibility() != View.VISIBLE)) {
            refresh(APP.getCurrActivity());
        }
        if (floatingView != null) {
            floatingView.onProgressChanged(progress);
            // Progress ticks also carry play-state changes to the view, but updateInfo only runs
            // when the status has changed.
            updatePlayStatus();
        }
    }

    public void setCurrentPage(String page) {
        currentPage = page;
        bookInfo.page = page;
        if (floatingView != null) {
            floatingView.setPosition(page);
        }
    }

    public void setShortViewEnabled(boolean enabled) {
        shortViewEnabled = enabled;
    }

    /**
     * 短组件：只留封面和状态，收起关闭按钮
     */
    public void switchToShortView() {
        // Does nothing until setShortViewEnabled(true); it only hides the close button, and
        // nothing in this class shows it again on the same view.
        if (!shortViewEnabled || floatingView == null) {
            return;
        }
        View close = floatingView.findViewById(R.id.iv_player_close);
        if (close != null) {
            close.setVisibility(View.GONE);
        }
    }

    /**
     * 边界变了（如福利页高度），重新摆放
     */
    public void updateLayout() {
        if (floatingView != null && floatingView.getParent() != null) {
            // Fresh layout params come from the view itself before it moves into free space within
            // the changed bounds; skipped when the view is not attached.
            floatingView.setLayoutParams(floatingView.createLayoutParams());
            floatingView.moveToFreeSpace();
        }
    }

    /**
     * 在听（播放或暂停）且不在听书页时显示，否则隐藏
     */
    private void refresh(Activity activity) {
        // Hides when the player fragment is up or TTS is inactive, releasing the view only in the
        // inactive case, so an open player page merely hides it while an ended session removes it.
        if (TTSPlayerFragment.currentInstance != null || !isTtsActive()) {
            hideFloatView(!isTtsActive());
            return;
        }
        TTSSaveBean saved = TtsUtils.loadSavedBean();
        // Without a saved session there is nothing to show, and the current view is left as it is.
        if (saved == null) {
            return;
        }
        bookInfo.bookId = saved.getBookID();
        bookInfo.filePath = saved.getFilePath();
        // Type and name come from the database when the book is found by its file path; otherwise
        // the previous values in bookInfo stay.
        BookItem book = DBAdapter.getInstance().queryBook(saved.getFilePath());
        if (book != null) {
            bookInfo.bookType = book.mType;
            bookInfo.bookName = book.mName;
        }
        bookInfo.floatType = FloatingLayout.TTS_FLOAT_TYPE;
        bookInfo.playStatus = TtsEntryUtils.isPlaying() ? 3 : 4;
        show(activity);
    }

    private static boolean isTtsActive() {
        TtsEntryUtils session = TtsEntryUtils.getInstance();
        // True only when a session exists, has a player, and that player reports playing or
        // paused.
        return session != null && session.ttsPlayer != null && session.ttsPlayer.isPlayingOrPaused();
    }

    private void updatePlayStatus() {
        int status = TtsEntryUtils.isPlaying() ? 3 : 4;
        if (status != bookInfo.playStatus) {
            bookInfo.playStatus = status;
            // Pushes to the view only when the status differs from the one last stored, so steady
            // progress ticks cause no extra updates.
            floatingView.updateInfo(bookInfo);
        }
    }

    private void show(Activity activity) {
        // A finishing activity is skipped so the view is not attached to a page that is going
        // away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // A different activity gets a fresh view with freshly bound actions; the old one is first
        // removed from its parent.
        if (floatingView == null || floatingView.getContext() != activity) {
            detach();
            floatingView = new TtsFloatingView(activity);
            bindActions(floatingView);
        }
        // Covers a view that belongs to this activity but was removed or sits in another parent;
        // it is re-added with fresh layout params.
        if (floatingView.getParent() != content) {
            detach();
            content.addView(floatingView, floatingView.createLayoutParams());
        }
        // Every show pushes the full info, position and night mode, so a reused view reflects
        // changes made while it was hidden.
        floatingView.updateInfo(bookInfo);
        floatingView.setPosition(currentPage);
        floatingView.updateNightMode();
        floatingView.setVisibility(View.VISIBLE);
        floatingView.onShow();
    }

    /**
     * 悬浮窗自己的点击只做埋点；这里接上动作，埋点照旧
     */
    private void bindActions(final TtsFloatingView view) {
        view.findViewById(R.id.iv_player_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tap to the view's own handler first so its reporting still runs, then
                // performs the action.
                view.onClick(v);
                TtsEntryUtils.showPlayer();
            }
        });
        view.findViewById(R.id.iv_player_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.onClick(v);
                // Pauses when playing, otherwise resumes; the status is read back straight after
                // so the icon follows at once.
                if (TtsEntryUtils.isPlaying()) {
                    TtsEntryUtils.pausePlayback();
                } else {
                    TtsEntryUtils.togglePlayback(false);
                }
                updatePlayStatus();
            }
        });
        view.findViewById(R.id.iv_player_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.onClick(v);
                // Stops playback, then releases and removes the view rather than only hiding it.
                TtsEntryUtils.stopTtsOrRelease();
                hideFloatView(true);
            }
        });
    }

    private void detach() {
        if (floatingView != null && floatingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatingView.getParent()).removeView(floatingView);
        }
    }
}
