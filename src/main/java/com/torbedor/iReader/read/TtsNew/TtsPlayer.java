/*
 * Wraps a TtsManager and forwards each call from the listening page to it, so the page never
 * touches the manager directly. The query methods read manager state and the command methods drive
 * playback. start turns the page's PluginUpdateCallback into an UpdateCallback. bindPresenter and
 * setStateListener turn page callbacks into the manager's listener types, and a null passes
 * through to unbind. Playback state lives in the manager; the only fields here are the per-book
 * voice settings.
 */
package com.torbedor.iReader.read.TtsNew;

import com.dj.cihuai.callback.ProgressListener;
import com.dj.cihuai.callback.StateCallback;
import com.dj.cihuai.callback.UpdateCallback;
import com.dj.cihuai.listener.PluginUpdateCallback;
import com.dj.cihuai.listener.TtsProgressCallback;
import com.dj.cihuai.listener.TtsStateListener;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;

/**
 * 听书页看到的播放器：把听书页的叫法转到 TtsManager（真正的播放器）上
 */
public class TtsPlayer {

    /** 这本书单独设的朗读模式和发音人；-1 表示没有单独设，用全局设置 */
    public int bookTtsMode = -1;
    public String bookLocalVoice;
    public String bookOnlineVoice;

    private final TtsManager manager;

    public TtsPlayer(TtsManager manager) {
        this.manager = manager;
    }

    public boolean isInited() {
        return manager.isInitDone();
    }

    /** 在播放或暂停中 */
    public boolean isActive() {
        return manager.isTtsActive();
    }

    public boolean isStatus(TTSStatus status) {
        return manager.isPlayerStatus(status);
    }

    public boolean isPluginLoaded() {
        return manager.isPluginLoaded();
    }

    /** 离开听书页后接着在后台放 */
    public boolean isBackgroundPlayEnabled() {
        // Returns the same value as isActive, so background play counts as on whenever the manager
        // is playing or paused.
        return manager.isTtsActive();
    }

    public String[] getLocalVoiceIds() {
        return manager.getLocalVoiceIds();
    }

    public String[] getLocalVoiceNames() {
        return manager.getLocalVoiceNames();
    }

    public String[] getOnlineVoiceIds() {
        return manager.getOnlineVoiceIds();
    }

    public String[] getOnlineVoiceNames() {
        return manager.getOnlineVoiceNames();
    }

    /**
     * 加载朗读插件并开始；正在下载插件或数据时返回 false。插件要更新时回调 callback
     */
    public boolean start(final PluginUpdateCallback callback) {
        // Stays null when no callback is given, so the manager gets no update hook; otherwise the
        // wrapper forwards only onConfirm.
        UpdateCallback update = null;
        if (callback != null) {
            update = new UpdateCallback() {
                @Override
                public void onConfirm() {
                    callback.onConfirm();
                }
            };
        }
        return manager.ensurePluginLoaded(update);
    }

    /** 从这个位置读起 */
    public void playFromPosition(String position) {
        // The position string is passed on unchecked, so a null or empty value reaches the manager
        // as is.
        manager.speakText(position);
    }

    /** 跳到这个位置；tag 为 "seek" 时拖动进度不受免费时长限制（蓄水池开着时） */
    public void saveProgress(String position, String tag) {
        // Nothing is stored here: position and tag go straight to speakWithId, which does the
        // jump.
        manager.speakWithId(position, tag);
    }

    public void togglePlay() {
        // Only the Play status leads to a pause; every other status, Stop included, calls play, so
        // the same button also starts a stopped player.
        if (manager.isPlayerStatus(TTSStatus.Play)) {
            manager.pausePlayback();
        } else {
            manager.play();
        }
    }

    /** 接着上次的地方放 */
    public void continuePlay() {
        // Resuming from the last spot is done by the manager's restartPlayback.
        manager.restartPlayback();
    }

    public void resume(Runnable afterResume) {
        // afterResume is handed to the manager, which decides when it runs; nothing runs here
        // directly.
        manager.runAfterDurationGrant(afterResume);
    }

    /** 页面显示为暂停时，播放器也停在暂停 */
    public void syncPaused() {
        // The check leaves a player that is already paused or stopped untouched instead of pausing
        // it again.
        if (manager.isPlayerStatus(TTSStatus.Play)) {
            manager.pausePlayback();
        }
    }

    public void setSpeed(int speed) {
        manager.setSpeed(speed);
    }

    public void setReadTaskProgressManager(IReadTaskProgressManager taskManager) {
        manager.setReadTaskManager(taskManager);
    }

    /**
     * 听书页收进度和换章；callback 为 null 时解除
     */
    public void bindPresenter(Object presenter, final TtsProgressCallback callback) {
        if (callback == null) {
            // The presenter is still passed, paired with a null listener, so the manager knows
            // which registration to drop.
            manager.registerCallback(presenter, null);
            return;
        }
        // The manager's onCatalogChanged becomes the page's onChapterChanged; the progress values
        // pass through unchanged.
        manager.registerCallback(presenter, new ProgressListener() {
            @Override
            public void onProgress(float percent, int readDuration, int totalDuration, boolean rebuilt) {
                callback.onProgress(percent, readDuration, totalDuration, rebuilt);
            }

            @Override
            public void onCatalogChanged(int catalogIndex) {
                callback.onChapterChanged(catalogIndex);
            }
        });
    }

    /**
     * 听书页收播放器的状态；listener 为 null 时解除。听书页不关心的事件（插件类加载、模式、停止原因等）不转
     */
    public void setStateListener(final TtsStateListener listener) {
        if (listener == null) {
            manager.setStateCallback(null);
            return;
        }
        manager.setStateCallback(new StateCallback() {
            @Override
            public void onPluginClassLoaded(String className) {
            }

            @Override
            public void onReady() {
                listener.onReady();
            }

            @Override
            public void onStatusChanged(TTSStatus status) {
                listener.onPlayStatus(status);
            }

            @Override
            public void onStateChanged(int state) {
                listener.onStateChanged(state);
            }

            // The voice list getters ask the page for its ids and names, so the manager reads
            // voice lists back from the page as well as sending them.
            @Override
            public String[] getOnlineVoiceIds() {
                return listener.getVoiceIds();
            }

            @Override
            public String[] getOnlineVoiceNames() {
                return listener.getVoiceNames();
            }

            @Override
            public void onVoicesPending(String[] names, String[] ids) {
                // Note the argument order: names first, then ids, as the page's setVoiceNames
                // expects.
                listener.setVoiceNames(names, ids);
            }

            @Override
            public void onModeChanged(int mode) {
            }

            @Override
            public void onTtsModeSet(int mode) {
            }

            @Override
            public void onStopped(int reason) {
            }

            @Override
            public void onChapterUnavailable() {
            }
        });
    }

    public void release() {
        manager.release();
    }
}
