/*
 * Drives text-to-speech playback for one open book. It loads the TTS plugin's player class, feeds
 * it text segments taken from the reading engine, and reacts to the player's status, progress and
 * need-more-content callbacks through the inner TtsPlayListener. Playback is gated on the user's
 * remaining free listening duration, and spoken tip segments (coin, not-enough, used-up) are
 * inserted whose positions carry fixed prefixes so they can be recognised later. Audio focus,
 * phone state, media-button and notification broadcasts, and app background/foreground events
 * pause, resume or stop the player, and a notification service is kept in step. The constructor
 * registers receivers and callbacks that release() undoes. ensurePluginLoaded() creates the
 * player, and the real start happens only after the plugin reports init completion.
 */
package com.torbedor.iReader.read.TtsNew;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.dj.cihuai.R;
import com.dj.cihuai.callback.ProgressListener;
import com.dj.cihuai.callback.StateCallback;
import com.dj.cihuai.callback.TtsCallback;
import com.dj.cihuai.callback.UpdateCallback;
import com.dj.cihuai.tracker.FloatClickTracker;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.Plug.Tts.ErrorCode;
import com.torbedor.iReader.Plug.Tts.ITtsPlay;
import com.torbedor.iReader.Plug.Tts.ITtsPlayListener;
import com.torbedor.iReader.Plug.Tts.ITtsPlayProgressListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.ListenTimeTracker;
import com.torbedor.iReader.adThird.SensorHelpKtx;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.app.ApplicationLifeManager;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.OnApplicationLifeCallback;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginLoadListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.TtsPlugin;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tts.TTSPosition;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.read.TtsNew.utils.TTSSettingsUtilKt;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.ui.MediaButtonReceiver;
import com.torbedor.iReader.read.ui.manager.AdConfigManager;
import com.torbedor.iReader.read.util.BookTypeUtil;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.ReadTimeListener;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.DefaultGoldTaskListener;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.media.MediaPlayManager;
import com.torbedor.iReader.voice.media.PlayerController2;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the audio focus listener so the same instance can be passed to requestAudioFocus and
 * abandonAudioFocus; every focus change is handled on the UI thread in onAudioFocusChange.
 */
public class TtsManager implements AudioManager.OnAudioFocusChangeListener {
    public static final String LOG_TAG = "TTS_Manager";
    /**
     * getEngineName maps plugin engine code 1 to this value and code 3 to the next one; any other
     * code maps to an empty string.
     */
    public static final String TTS_ENGINE_BAIDU = "baidu";
    public static final String TTS_ENGINE_BYTEDANCE = "bytedance";
    /**
     * Sentinel cached in preferences when the plugin is not installed. Later
     * getTtsType/getTtsVersion calls then return an empty string without creating the plugin
     * again.
     */
    public static final String VALUE_UNINSTALL = "uninstall";
    /**
     * Tag that lets playback continue with no remaining duration, but only when the reservoir
     * feature is supported (see isSeekAllowed).
     */
    public static final String VALUE_SEEK = "seek";
    public static final String KEY_TTS_TYPE = "sp_key_tts_type";
    public static final String KEY_TTS_VERSION = "sp_key_tts_version";

    /**
     * Tip timing while the duration task is in real-time mode: the first tick fires 35 s into
     * listening, the next fires when 65 s is reached, and afterwards ticks come every 180 s (see
     * getNextTipDelay).
     */
    private static final int FIRST_TIP_DELAY_MS = 35000;
    private static final int TIP_INTERVAL_MS = 180000;
    private static final int MAX_UNTIL_TIP_MS = 65000;
    /**
     * Tip kinds. A tip segment's start position is TIP_START_PREFIX + kind and its end is
     * TIP_END_PREFIX + kind, e.g. "tip_start_coinTip" / "tip_end_coinTip"; the is...Content checks
     * match on these prefixes.
     */
    private static final String TIP_COIN = "coinTip";
    private static final String TIP_START_PREFIX = "tip_start_";
    private static final String TIP_END_PREFIX = "tip_end_";
    private static final String TIP_USE_UP = "useup";
    private static final String TIP_NOT_ENOUGH = "notenough";
    /**
     * Converts remaining milliseconds to whole minutes and is also the grace delay before a paused
     * duration segment is closed.
     */
    private static final int ONE_MINUTE_MS = 60000;
    private PhoneStateChangeManager phoneStateManager;
    private IPhoneStateChangeListener phoneStateListener;
    private BroadcastReceiver mediaReceiver;
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    private PlatForm platform;
    private ITtsPlay ttsPlayer;
    private StateCallback stateCallback;
    private Context context;
    /**
     * Last segment reported by onContentChange, tips included. isNotEnoughTipContent() and
     * isUseUpTipShowing() read it to tell whether a tip is currently being spoken.
     */
    private TTSContent prePlayContent;
    /**
     * These three fields and lastChapterIndex are cleared together by resetPlaybackState before
     * mode, voice or player changes.
     */
    public String pendingPosition;
    public String lastContentId;
    public String lastPositionEnd;
    private TtsPlayListener playListener;
    public int lastChapterIndex;
    public int onlineType;
    public String currentVoiceName;
    /**
     * True between a Play status and the next Pause. It ensures the one-minute stop timer is
     * scheduled only on the first pause after playing.
     */
    private boolean playing;
    private boolean pluginLoaded;
    /**
     * Set when focus is lost while a player exists. On focus gain, playback restarts only if the
     * player is paused and this is still set. setResumeByUser(true) clears it.
     */
    private boolean resumeOnFocus;
    /**
     * Progress listeners keyed by their owner object. Set to null by release(), after which
     * registerCallback and getCallback do nothing and isIdle can return true.
     */
    private Map<Object, ProgressListener> listeners;
    /**
     * Listening-duration tracker, created once by ensureDurationTask after a successful init.
     * readDurationMs only grows while it is in real-time mode.
     */
    private ReadDuration readDurationTask;
    public long readDurationStart;
    GoldTask coinTask;
    /**
     * When set, resumeOrReinitPlayer applies the configured local voice before resuming, then
     * clears the flag.
     */
    private boolean voiceChangePending;
    /**
     * The id and name arrays are parallel: index i of an id array belongs to index i of the
     * matching name array. refreshVoiceLists and setLocalVoice check equal lengths before relying
     * on this.
     */
    private String[] onlineVoiceNames;
    private String[] onlineVoiceIds;
    private String[] localVoiceNames;
    private String[] localVoiceIds;
    /**
     * Phone-call bookkeeping: wasInterrupted marks that a call is in progress, and
     * resumeAfterInterrupt marks that this code paused playback for it and should resume when the
     * call ends.
     */
    private boolean wasInterrupted;
    private boolean resumeAfterInterrupt;
    /**
     * Capability bits reported by the plugin, decoded by the bit legend above setTtsMode. Each
     * setter checks its bit and does nothing if the bit is clear.
     */
    private int supportFlags;
    /**
     * Read from the plugin's isOnlineMode method by reflection. If true at init, the read config
     * is forced into mode 1, or the player is stopped when there is no network.
     */
    private boolean onlineMode;
    private TtsEntryUtils ttsSession;
    /**
     * Set true after a successful plugin init. It is never reset in this class.
     */
    private boolean initDone;
    /**
     * Set when a chapter has no successor or is unavailable while the player fragment is open, so
     * the UI can wait for a chapter change. A Play status clears it.
     */
    private boolean needChapterJump;
    private EngineBaseCore engine;
    BookItem book;
    private IReadTaskProgressManager readTaskManager;
    /**
     * Static, so it outlives a single player. It holds the last status dispatched to callbacks;
     * release() sets it to null, and isTtsActive falls back to it when there is no player.
     */
    private static TTSStatus lastStatus;
    /**
     * A single shared instance, so postUpdateNotification can remove any pending post before
     * re-posting it, which debounces notification updates to one per 100 ms burst.
     */
    Runnable updateNotificationTask;
    private long readDurationMs;
    private ReadTimeListener durationCallback;
    /**
     * Posted one minute after playback pauses. It closes the current duration segment without
     * restarting it, unless a Play status removes it first.
     */
    private final Runnable stopTimerTask;
    /**
     * While playing, each run closes the current duration segment, starts a new one and re-posts
     * itself after getNextTipDelay().
     */
    private final Runnable durationTickTask;
    private final IAccountChangeCallback accountCallback;
    private final OnApplicationLifeCallback appLifeCallback;

    /**
     * context may be null, in which case no audio manager, media-button component or broadcast
     * receiver is set up. session must be non-null, because TtsPlayListener reads its ttsData and
     * engine.
     */
    public TtsManager(Context context, EngineBaseCore engine, BookItem bookItem, TtsEntryUtils session) {
        resumeOnFocus = false;
        ttsSession = null;
        playListener = null;
        pluginLoaded = false;
        // A capacity of 2 suits the small number of progress listeners expected at once.
        listeners = new HashMap<>(2);
        pendingPosition = null;
        lastContentId = null;
        lastPositionEnd = null;
        // -1 means no chapter has been recorded yet.
        lastChapterIndex = -1;
        wasInterrupted = false;
        resumeAfterInterrupt = false;
        // Forwards phone-state changes to onPhoneStateChanged. release() drops this reference
        // after releasing the manager.
        phoneStateListener = (state, number) -> onPhoneStateChanged(state, number);
        updateNotificationTask = new Runnable() {
            @Override
            public void run() {
                updateNotification();
            }
        };
        readDurationMs = 0;
        // Adds each tick's length only in real-time mode. With 30000 ms ticks the total goes
        // 30000, 60000, 90000; the third tick passes 65000, so the task is switched out of
        // real-time and later ticks and tip delays fall back to the 180 s interval.
        durationCallback = new ReadTimeListener() {
            @Override
            public void onTick(long duration) {
                if (readDurationTask != null && readDurationTask.isRealTime()) {
                    readDurationMs += duration;
                    if (readDurationMs > MAX_UNTIL_TIP_MS) {
                        setDurationTaskRunning(false);
                    }
                }
            }
        };
        stopTimerTask = new Runnable() {
            @Override
            public void run() {
                stopDurationTask(false);
            }
        };
        // onResult(false) ends the running segment first, so time is reported before startPlayback
        // opens a new one. If the player is no longer playing, the chain stops here.
        durationTickTask = new Runnable() {
            @Override
            public void run() {
                if (readDurationTask != null) {
                    readDurationTask.onResult(false);
                    if (isPlayerStatus(TTSStatus.Play)) {
                        startPlayback();
                        IreaderApplication.getInstance().getHandler()
                                .postDelayed(TtsManager.this.durationTickTask, getNextTipDelay());
                    }
                }
            }
        };
        // Only the after-change hook acts. Both hooks return false.
        accountCallback = new IAccountChangeCallback() {
            @Override
            public boolean onAfterAccountChange(String before, String after) {
                onAccountChanged(before, after);
                return false;
            }

            @Override
            public boolean onBeforeAccountChange(String before, String after) {
                return false;
            }
        };
        this.engine = engine;
        book = bookItem;
        this.context = context;
        ttsSession = session;
        // Must follow the ttsSession assignment, because the listener's constructor copies
        // ttsSession.ttsData and ttsSession.engine.
        playListener = this.new TtsPlayListener();
        if (context != null) {
            audioManager = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            // The media-button component is created on the UI thread, so mediaButtonReceiver can
            // still be null until that post runs.
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediaButtonReceiver = new ComponentName(context.getPackageName(),
                            MediaButtonReceiver.class.getName());
                }
            });
            // registerMediaReceiver first unregisters any previous receiver, so calling it again
            // does not register twice.
            registerMediaReceiver(context);
        }
        Account.getInstance().addAccountChangeCallback(accountCallback);
        // Going to the background or foreground closes the current duration segment, reopens it
        // only if the player is playing, and flags whether the app is backstage. On return to the
        // foreground, a book whose file no longer exists tears down the whole TTS session instead.
        appLifeCallback = new OnApplicationLifeCallback() {
            @Override
            public void onApplicationBackgroud() {
                if (readDurationTask != null) {
                    stopDurationTask(isPlayerStatus(TTSStatus.Play));
                    readDurationTask.setBackstage(true);
                }
            }

            @Override
            public void onApplicationForground() {
                if (book != null && !FILE.isExist(book.mFile)) {
                    TtsEntryUtils.releaseAndClear();
                } else {
                    if (readDurationTask != null) {
                        stopDurationTask(isPlayerStatus(TTSStatus.Play));
                        readDurationTask.setBackstage(false);
                    }
                }
            }
        };
        ApplicationLifeManager.getInstance().addOnApplicationLifeCallback(appLifeCallback);
        phoneStateManager = new PhoneStateChangeManager(phoneStateListener);
    }

    /**
     * 打开书时先从插件取声音列表
     */
    public void init() {
        loadVoiceArraysFromPlugin();
    }

    /**
     * 听书要按章节收费（付费书取章节时先走收费检查，不自动加载）
     */
    public static boolean isFeeCheckEnabled() {
        // A constant true: every caller takes the fee-check path.
        return true;
    }

    public int getSpeed() {
        return ConfigMgr.getInstance().getReadConfig().mTTSSpeed;
    }

    /**
     * 插件报过的声音名优先，否则是设置里当前模式的声音名
     */
    public String getVoiceName() {
        // A non-empty name held in currentVoiceName wins. Otherwise the name comes from the
        // config: mode 1 uses the online name and any other mode the local name.
        if (!TextUtils.isEmpty(currentVoiceName)) {
            return currentVoiceName;
        }
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        return config.mTTSMode == 1 ? config.mTTSNameO : config.mTTSNameL;
    }

    public static void saveTtsType(String type) {
        SPHelper.getInstance().setString(KEY_TTS_TYPE, type);
    }

    public static void saveTtsVersion(String version) {
        SPHelper.getInstance().setString(KEY_TTS_VERSION, version);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void showForceUpdateDialog(final UpdateCallback callback) {
        APP.showDialog_custom(
                getResString(R.string.update_tip),
                getResString(R.string.tts_dlg_force_update_message),
                R.array.alert_btn_tip_update_tts,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object data) {
                        // Only event type 11 continues to handlePluginReady. Type 1 and every
                        // other type return without action.
                        if (eventType == 1) {
                            return;
                        }
                        if (eventType == 11) {
                            handlePluginReady(callback);
                        }
                    }
                }, true, null);
    }

    public boolean isDurationTipEnabled() {
        // Defaults to true, so duration tips are on until the preference is written as false.
        return SPHelper.getInstance().getBoolean("key_show_tts_remind_tts_duration_tips", true);
    }

    public void resetPlaybackState() {
        lastChapterIndex = -1;
        pendingPosition = null;
        lastContentId = null;
        lastPositionEnd = null;
    }

    /**
     * The silent flag is passed straight to the plugin. Callers use true for seamless content
     * swaps and false before pushing tip segments.
     */
    public void cancelPlayback(boolean silent) {
        if (ttsPlayer != null) {
            ttsPlayer.cancel(silent);
        }
    }

    public void setModeToLocal() {
        // Mode 0 is local and mode 1 is online, as getVoiceName and handleInitComplete read them.
        ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(0);
    }

    public boolean isIdle() {
        // True only after release() has set listeners to null and no player remains.
        return listeners == null && !hasPlayer();
    }

    public boolean isTtsActive() {
        // With a player present, active means playing or paused. Without one, it reports whether
        // the last dispatched status was Stop, and returns false after release() has cleared that
        // status.
        if (ttsPlayer != null) {
            return ttsPlayer.getStatus() == TTSStatus.Play || ttsPlayer.getStatus() == TTSStatus.Pause;
        } else {
            return lastStatus != null && lastStatus.equals(TTSStatus.Stop);
        }
    }

    public boolean isPlayingOrPaused() {
        return ttsPlayer != null
                && (ttsPlayer.getStatus() == TTSStatus.Play
                || ttsPlayer.getStatus() == TTSStatus.Pause);
    }

    public boolean isPlayerStatus(TTSStatus status) {
        return ttsPlayer != null && status == ttsPlayer.getStatus();
    }

    /** 正在读的是“时长不够”的提示 */
    public boolean isNotEnoughTipContent() {
        return isNotEnoughTipContent(prePlayContent);
    }

    /**
     * 用户自己点了继续：焦点回来或来电结束时不再自动接着放
     */
    public void setResumeByUser(boolean byUser) {
        // Passing false changes nothing. Only an explicit user resume cancels the automatic
        // resumes for audio focus and phone calls.
        if (byUser) {
            resumeOnFocus = false;
            resumeAfterInterrupt = false;
        }
    }

    public boolean isUseUpTipShowing() {
        return isUseUpTipContent(prePlayContent);
    }

    public boolean hasPlayer() {
        return ttsPlayer != null;
    }

    public boolean isPluginLoaded() {
        return pluginLoaded;
    }

    public boolean isOnlineMode() {
        return onlineMode;
    }

    public boolean isInitDone() {
        return initDone;
    }

    public void playNextSentence() {
        if (ttsPlayer != null) {
            ttsPlayer.nextSentence();
        }
    }

    public void pausePlayback() {
        if (ttsPlayer != null) {
            ttsPlayer.pause();
            // Each pause is sent as an analytics event with a stack trace, so callers can be told
            // apart.
            reportPauseOrStop("pause");
        }
    }

    public void onAccountChanged(String before, String after) {
        // Acts only when a duration task exists, the user is logged in and the account id really
        // changed. A null previous id is ignored. The running segment is closed and restarted so
        // time is credited to the new account.
        if (readDurationTask != null && PluginRely.isLoginSuccess()
                && before != null && !before.equals(after)) {
            stopDurationTask(true);
            ensureDurationTask();
        }
    }

    public boolean isPlayerReady() {
        return ttsPlayer != null;
    }

    /**
     * A null listener removes the key's entry. A null key, or a call after release(), is ignored.
     */
    public void registerCallback(Object key, ProgressListener listener) {
        if (key == null) {
            return;
        }
        if (listeners == null) {
            return;
        }
        if (listener != null) {
            listeners.put(key, listener);
        } else {
            listeners.remove(key);
        }
    }

    public void setReadTaskManager(IReadTaskProgressManager manager) {
        readTaskManager = manager;
    }

    public void setEngine(EngineBaseCore engine) {
        this.engine = engine;
    }

    public void setStateCallback(StateCallback callback) {
        stateCallback = callback;
    }

    // supportFlags bits: 1 volume, 2 voice, 4 speed, 8 mode, 16 supplier
    public void setTtsMode(int mode) {
        if (ttsPlayer != null && (supportFlags & 8) == 8) {
            resetPlaybackState();
            ttsPlayer.setTTSMode(mode != 0);
            if (stateCallback != null) {
                stateCallback.onTtsModeSet(mode);
            }
        }
    }

    public void runAfterDurationGrant(Runnable action) {
        // The action runs only after PluginRely has had the chance to grant temporary duration, so
        // resumeOrReinitPlayer sees the updated remaining time. action may be null.
        tryGrantTempDuration(new Runnable() {
            @Override
            public void run() {
                resumeOrReinitPlayer(action);
            }
        });
    }

    public void seekToSavedPosition() {
        // Moves the listener's start position back to the last saved position, so the next content
        // load resumes from there instead of from a tip or from content that was skipped.
        if (playListener != null) {
            TTSSaveBean bean = TtsUtils.loadSavedBean();
            if (bean != null) {
                playListener.sessionState.setStartPos(bean.getCurPositon());
            }
        }
    }

    public void requestFreeTimeTip() {
        if (playListener != null) {
            playListener.showUseUpTip();
        }
    }

    /**
     * Returns false while resource downloads are pending: a data download in progress, a silent
     * plugin download just triggered, or a silent data download just triggered. Otherwise it
     * returns true, both when a player already exists and when loading has started. The player
     * itself is created later in onLoaded.
     */
    public boolean ensurePluginLoaded(final UpdateCallback callback) {
        if (TTSilentSDownloadManager.getInstance().isDatDownloading()) {
            return false;
        } else if (TTSilentSDownloadManager.getInstance().isTTSPluginNeedDownload()
                && TTSilentSDownloadManager.getInstance().isCanGoSilentDownload()) {
            TTSilentSDownloadManager.getInstance().triggerTTSDownloadSilent();
            return false;
        } else if (!TTSilentSDownloadManager.getInstance().isTTSPluginNeedDownload()
                && TTSilentSDownloadManager.getInstance().isTTSDatNeedDownload()
                && TTSilentSDownloadManager.getInstance().isCanGoSilentDownload()) {
            TTSilentSDownloadManager.getInstance().triggerDatDownloadSilent();
            return false;
        } else {
            resetPlaybackState();
            if (ttsPlayer == null) {
                // Other audio players are stopped before the TTS plugin class is loaded.
                PlayerController2.getInstance().stopOtherPlayers();
                TtsPlugin plugin = new TtsPlugin("plugin_tts");
                // The PlatForm instance is reused across loads once created.
                if (platform == null) {
                    platform = new PlatForm("plugin_tts");
                }
                LOG.D("TTS_check", "startTTSPlayer loadMainClass");
                plugin.loadMainClass(platform, new PluginLoadListener() {
                    @Override
                    public void onStart() {
                        APP.showProgressDialog(getResString(R.string.tts_plg_init_progress));
                    }

                    @Override
                    public void onFinish() {
                        APP.hideProgressDialog();
                    }

                    @Override
                    public void onNeedDownload() {
                        // Download, update and install needs all go to handlePluginReady: a null
                        // callback opens the plugin page, otherwise callback.onConfirm() is
                        // called.
                        handlePluginReady(callback);
                    }

                    @Override
                    public void onNeedUpdate() {
                        handlePluginReady(callback);
                    }

                    @Override
                    public void onNeedInstall() {
                        handlePluginReady(callback);
                    }

                    @Override
                    public void onLoaded(Class<?> clazz) {
                        if (!startPlayerFromClass(platform, clazz)) {
                            APP.showToast(R.string.tts_tip_init_tts_fail);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Switching to real-time also zeroes readDurationMs, so the tip schedule starts again from the
     * 35 s first delay.
     */
    public void setDurationTaskRunning(boolean realTime) {
        if (readDurationTask != null) {
            if (readDurationTask.isRealTime() != realTime) {
                readDurationTask.setRealTime(realTime);
            }
            if (realTime) {
                readDurationMs = 0;
            }
        }
    }

    public void setVoice(String voiceId) {
        // Requires capability bit 2. The placeholder id "##_##_##" is replaced by the first id of
        // the current mode's list before it reaches the plugin. Any throwable from the plugin is
        // logged, not rethrown.
        if (ttsPlayer != null && (supportFlags & 2) == 2) {
            try {
                resetPlaybackState();
                String resolvedId = resolveVoiceId(voiceId);
                ttsPlayer.setVoice(resolvedId);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    public void setSpeed(int speed) {
        if (ttsPlayer != null && (supportFlags & 4) == 4) {
            ttsPlayer.setSpeed(speed);
        }
    }

    public void setVolume(int volume) {
        if (ttsPlayer != null && (supportFlags & 1) == 1) {
            ttsPlayer.setVolume(volume);
        }
    }

    public void play() {
        // An empty tag means playback needs remaining duration. Only the seek tag can bypass that
        // check.
        playIfAllowed("");
    }

    public void playPreviousSentence() {
        if (ttsPlayer != null) {
            ttsPlayer.preSentence();
        }
    }

    public void loadSpeakPositionFromBook() {
        // An entry tag wins together with its stored progress. Otherwise the plain position is
        // used with progress 0. If neither is set, nothing is highlighted.
        if (ttsSession != null) {
            TtsBookData data = ttsSession.ttsData;
            if (data != null) {
                if (!TextUtils.isEmpty(data.getEntryTag())) {
                    playListener.updateHighlight(ttsSession.ttsData.getEntryTag(),
                            ttsSession.ttsData.getEntryProgress());
                } else if (!TextUtils.isEmpty(ttsSession.ttsData.getPosition())) {
                    playListener.updateHighlight(ttsSession.ttsData.getPosition(), 0.0f);
                }
            }
        }
    }

    public void release() {
        // ttsSession must still be non-null. Callbacks are told first, then the player is stopped
        // with reason 2. Every registration made in the constructor and during playback is then
        // removed, and finally audio focus is abandoned.
        TtsCallback eCallback = ttsSession.ttsData.entryCallback;
        if (eCallback != null) {
            eCallback.onRelease();
        }
        for (TtsCallback callback : ttsSession.ttsData.getCallbacks()) {
            if (callback != null) {
                callback.onRelease();
            }
        }
        // Cleared before stopping so isTtsActive does not report a stale Stop after release.
        lastStatus = null;
        stopPlayback(BID.TTSStopBy.menu, true, 2);
        Account.getInstance().removeAccountChangeCallback(accountCallback);
        IreaderApplication.getInstance().getHandler().removeCallbacks(durationTickTask);
        IreaderApplication.getInstance().getHandler().removeCallbacks(stopTimerTask);
        ApplicationLifeManager.getInstance().removeOnApplicationLifeCallback(appLifeCallback);
        unregisterMediaReceiver();
        sendClearNotification();
        setStateCallback(null);
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (phoneStateManager != null) {
            phoneStateManager.release();
        }
        phoneStateListener = null;
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    public void playIfAllowed(String tag) {
        // With tag "seek" and reservoir support, playback continues even at zero duration. With
        // any other tag and no duration, the player is paused and the out-of-time dialog is shown.
        // With duration left, play() is called only if a player exists.
        boolean hasDuration = hasRemainingDuration();
        if (!hasDuration && !isSeekAllowed(tag)) {
            pausePlayback();
            showNoFreeDurationDialog();
        } else if (ttsPlayer != null) {
            ttsPlayer.play();
        }
    }

    public int getCurrentChapterId() {
        if (engine == null) {
            return 0;
        }
        // Returns the current chapter's id plus 1: 0 without an engine and -1 when the current
        // catalog item is not a ChapterItem. For example, a chapter with id 0 yields 1.
        Object item = engine.getCatalogItemCur();
        if (item instanceof ChapterItem) {
            ChapterItem chapter = (ChapterItem) item;
            return chapter.getId() + 1;
        } else {
            return -1;
        }
    }

    public int getChapterVersion(int catalogIndex) {
        if (engine != null) {
            return engine.getChapterVersionId(catalogIndex);
        } else {
            return -1;
        }
    }

    public int getCurrentChapterIndex() {
        if (book == null) {
            return 0;
        }
        return book.mCurChapIndex;
    }

    public String[] getLocalVoiceIds() {
        return localVoiceIds;
    }

    public String findNextChapterStartPosition(int catalogIndex) {
        // Asks the engine for the next chapter's position, then for its first TTS segment, and
        // returns that segment's start, or null if there is no engine or no segment.
        if (engine != null) {
            String nextPos = engine.getNextChapterPosition(catalogIndex, false);
            JNIPositionContent[] contents = engine.getTTSContent(nextPos,
                    LoadDirction.next_here.ordinal(), 1, 2, false,
                    null);
            if (contents != null && contents.length > 0) {
                return contents[0].posStart;
            }
        }
        return null;
    }

    public String getNextChapterFirstPosition(int catalogIndex) {
        // Runs the same lookup as findNextChapterStartPosition but falls back to an empty string
        // instead of null.
        if (engine != null) {
            String nextPos = engine.getNextChapterPosition(catalogIndex, false);
            JNIPositionContent[] contents = engine.getTTSContent(nextPos,
                    LoadDirction.next_here.ordinal(), 1, 2, false,
                    null);
            if (contents != null && contents.length > 0) {
                return contents[0].posStart;
            }
        }
        return "";
    }

    public String[] getOnlineVoiceIds() {
        return onlineVoiceIds;
    }

    public String[] getLocalVoiceNames() {
        return localVoiceNames;
    }

    public String[] getOnlineVoiceNames() {
        return onlineVoiceNames;
    }

    public int getContentHash(String position) {
        if (engine != null) {
            return engine.getContentStrHash(position);
        } else {
            return -1;
        }
    }

    public ReadDuration getReadDurationTask() {
        return readDurationTask;
    }

    public ProgressListener getCallback(Object key) {
        if (key == null) {
            return null;
        }
        if (listeners == null) {
            return null;
        }
        return listeners.get(key);
    }

    public TTSStatus getPlayerStatus() {
        return ttsPlayer == null ? null : ttsPlayer.getStatus();
    }

    public int getTtsSupplier() {
        // Requires capability bit 16 (0x10). Without it, or without a player, 0 is returned.
        if (ttsPlayer != null && (supportFlags & 0x10) == 16) {
            return ttsPlayer.getSupplier();
        }
        return 0;
    }

    public int getBookId() {
        if (book == null) {
            return 0;
        }
        return book.mBookID;
    }

    public String getBookName() {
        if (book == null) {
            return "";
        }
        return book.mName;
    }

    public void stopPlayback(BID.TTSStopBy stopBy, boolean hidePlayButton,
                             int stopReason) {
        if (ttsPlayer != null) {
            // On legacy Android a playing player is paused before it is stopped.
            // stopPlayerInternal then clears the player and releases focus and the media button.
            if (isPlayerStatus(TTSStatus.Play) && TtsUtils.isLegacyAndroid()) {
                pausePlayback();
            }
            stopPlayerInternal(stopBy, stopReason);
        }
    }

    public void reloadChapter(int catalogIndex) {
        if (engine != null) {
            engine.reloadChapterByCatalogIndex(catalogIndex);
        }
    }

    public void showTtsHasUpdateDialog(final UpdateCallback callback) {
        APP.showDialog_custom(
                getResString(R.string.tts_dlg_restmind_title),
                getResString(R.string.tts_dlg_has_update_message),
                R.array.alert_btn_tip_update_tts,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object data) {
                        if (eventType == 1) {
                            return;
                        }
                        if (eventType == 11) {
                            handlePluginReady(callback);
                        }
                    }
                }, true, null);
    }

    public boolean isWaitingNextChapter() {
        // True when the player is gone but a chapter jump is still pending, e.g. after reaching
        // the last chapter while the player fragment stayed open.
        return !hasPlayer() && needChapterJump;
    }

    public boolean hasRemainingDuration() {
        return PrivilegeManager.getInstance().hasFreeDuration();
    }

    public void loadVoiceArraysFromPlugin() {
        // Reads the voice lists only once. If all four arrays are already set, only the onlineMode
        // flag is refreshed from the live player.
        if (localVoiceIds != null && onlineVoiceIds != null && localVoiceNames != null
                && onlineVoiceNames != null) {
            refreshOnlineModeFlag();
            return;
        }
        // Does nothing when the plugin is not installed, leaving the arrays null.
        TtsPlugin plugin = (TtsPlugin) PluginFactory.createPlugin("plugin_tts");
        if (!plugin.isInstall(0.0, false)) {
            return;
        }
        PlatForm platform = new PlatForm("plugin_tts");
        Context context = platform.getAPPContext();
        try {
            ClassLoader loader = context.getClassLoader();
            Class<?> clazz = loader.loadClass(plugin.getPluginMeta().mainClass);
            // A throwaway plugin instance is created by reflection only to read its voice arrays,
            // capability flag and online mode. It is not used for playback.
            IPlug instance = (IPlug) clazz.newInstance();
            instance.setPlatform(platform);
            localVoiceNames = (String[]) Util.getField(instance, "mVoicesNameL");
            onlineVoiceNames = (String[]) Util.getField(instance, "mVoicesNameO");
            onlineVoiceIds = (String[]) Util.getField(instance, "VOICES_ID_O");
            localVoiceIds = (String[]) Util.getField(instance, "VOICES_ID_L");
            Integer flag = (Integer) Util.getField(instance, "FLAG_SUPPORT");
            // If the flag field holds null, unboxing throws a NullPointerException, which the
            // catch below turns into the resource fallback.
            supportFlags = flag;
            Method method = Util.getMethod(clazz, "isOnlineMode");
            if (method != null) {
                method.setAccessible(true);
                onlineMode = (Boolean) method.invoke(instance);
            }
        } catch (Exception e) {
            // Any reflection failure loads the lists from app resources, posted to the handler, so
            // the arrays stay null until that post runs. The fallback flag 0x1E is 16+8+4+2:
            // supplier, mode, speed and voice, without volume.
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    localVoiceNames = IreaderApplication.getInstance().getResources()
                            .getStringArray(R.array.voice_local_name);
                    onlineVoiceNames = IreaderApplication.getInstance().getResources()
                            .getStringArray(R.array.voice_online_name);
                    onlineVoiceIds = IreaderApplication.getInstance().getResources()
                            .getStringArray(R.array.voice_online_id);
                    localVoiceIds = IreaderApplication.getInstance().getResources()
                            .getStringArray(R.array.voice_local_id);
                    supportFlags = 0x1E;
                }
            });
        }
    }

    public void restartPlayback() {
        // Goes through the temporary-duration grant and then resumes the existing player. No
        // follow-up action is passed.
        runAfterDurationGrant(null);
    }

    public void speakText(String position) {
        if (playListener != null) {
            playListener.speakTextInner(position);
        }
    }

    public void speakWithId(String position, String tag) {
        // playListener is set in the constructor and is never cleared in this class.
        playListener.speakWithIdInner(position, tag);
    }

    public void speakWithoutId(String position) {
        speakWithId(position, "");
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // The body runs on the UI thread. If the user allows TTS alongside other apps, every focus
        // change is ignored.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LOG.D("ttsmanager", "onAudioFocusChange : focusChange =" + focusChange
                        + " , isAllowWithOtherApps = "
                        + TTSSettingsUtilKt.isTTSAllowWithOtherApps());
                if (TTSSettingsUtilKt.isTTSAllowWithOtherApps()) {
                    return;
                }
                switch (focusChange) {
                    // Gaining focus restores full volume after ducking. Playback restarts only if
                    // the player is paused and the earlier loss set resumeOnFocus.
                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (ttsPlayer != null) {
                            ttsPlayer.setVolume(100);
                        }
                        if (isPlayerStatus(TTSStatus.Pause) && resumeOnFocus) {
                            resumeOnFocus = false;
                            restartPlayback();
                        }
                        break;
                    // A permanent loss pauses a player in any state and marks it for resume. A
                    // transient loss below only pauses when it is actually playing.
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (ttsPlayer != null) {
                            resumeOnFocus = true;
                            ttsPlayer.pause();
                            reportPauseOrStop("pause：other audio focus the audio, tts loss audio focus.");
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (isPlayerStatus(TTSStatus.Play)) {
                            resumeOnFocus = true;
                            ttsPlayer.pause();
                            reportPauseOrStop("pause：onAudioFocusChange");
                        }
                        break;
                    // Ducking lowers the plugin volume to 30 instead of pausing. It goes back to
                    // 100 on the next focus gain.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (ttsPlayer != null) {
                            ttsPlayer.setVolume(30);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        IreaderApplication.getInstance().runOnUiThread(task);
    }

    /**
     * Instantiates the plugin's player class, binds it to the platform and registers playListener
     * for progress and init. pluginLoaded is set here, but playback starts only after the plugin
     * calls onInitComplete.
     */
    private boolean startPlayerFromClass(PlatForm platform, Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        try {
            ttsPlayer = (ITtsPlay) clazz.newInstance();
        } catch (InstantiationException e) {
            LOG.e(e);
            return false;
        } catch (IllegalAccessException e) {
            LOG.e(e);
            return false;
        }
        IPlug plugin = (IPlug) ttsPlayer;
        if (platform.getAPPContext() == null) {
            return false;
        }
        plugin.setPlatform(platform);
        if (stateCallback != null) {
            stateCallback.onPluginClassLoaded(clazz.getName());
        }
        String bookId = TtsEntryUtils.getCurrentBookId();
        LOG.D("TTS_check", "startTTSPlayer 真正调用了初始化init，此时bookID："
                + (bookId == null ? "null" : bookId));
        ttsPlayer.setPlayProgressListener(playListener);
        ttsPlayer.init(playListener);
        pluginLoaded = true;
        return true;
    }

    private void handlePluginReady(final UpdateCallback callback) {
        APP.hideProgressDialog();
        if (callback == null) {
            // With no callback and the player fragment not open, the plugin download path is
            // opened. If the fragment is open, nothing happens here.
            if (TTSPlayerFragment.currentInstance != null) {
                return;
            }
            String[] paths = new String[1];
            paths[0] = FileDownloadConfig.getDownloadFullPath("plugin_tts");
            Plugin.startPlugin(
                    APP.getCurrActivity(), paths);
        } else {
            callback.onConfirm();
        }
    }

    private void showNoFreeDurationDialog() {
        // The end of duration is reported first. With reservoir support a local broadcast asks for
        // the reservoir UI directly; otherwise message 920035 is re-sent for the current book.
        // book must be non-null on this path.
        reportDurationEnded();
        if (ReservoirManager.isSupportReservoir(VideoAdHelper.getHintBundle())) {
            AudioRecoverUtils.setCurType(1);
            Intent intent = new Intent("action_show_reservoir");
            intent.putExtra("action_show_reservoir_directly", true);
            PluginRely.sendLocalBroadcast(intent);
        } else {
            APP.removeMessage(920035);
            APP.sendMessage(920035, book.mBookID, 1);
        }
    }

    private void seekToContentPosition(TTSContent content, LoadDirction direction) {
        // Sets where loading resumes after an inserted tip: the segment start when reading
        // backwards (pre), otherwise the segment end. For example, with a tip placed after segment
        // X going forward, loading later continues from X's end.
        if (content != null) {
            TtsPlayListener listener = playListener;
            if (listener != null) {
                TtsBookData data = listener.sessionState;
                if (data != null) {
                    data.setStartPos(direction == LoadDirction.pre
                            ? ((TTSPosition) content.mPos).positionStart
                            : ((TTSPosition) content.mPos).positionEnd);
                }
            }
        }
    }

    private void saveDurationTipCount() {
        SPHelper.getInstance().setInt("key_show_tts_remind_tts_duration_tips_count",
                getDurationTipCount() + 1);
    }

    private void startPlayback() {
        // Under this experiment, a logged-out user gets no duration tracking.
        if (!PluginRely.isLoginSuccess() && ABTestUtil.isDurationTaskLoginRewardNew()) {
            LOG.E("after_login_reward",
                TtsManager.class.getSimpleName() + "未登录，命中实验组！");
            return;
        }
        if (readDurationTask != null) {
            // Book, type, chapter and file fields are refreshed before each start, so a segment
            // records the chapter that was current when it began.
            updateDurationTask();
            readDurationTask.start();
        }
    }

    /**
     * position holds a free-text reason, e.g. "pause" or "stop". The event includes the plugin
     * version and a stack trace. Any JSON or reporting exception is swallowed.
     */
    private void reportPauseOrStop(String position) {
        try {
            JSONObject params = new JSONObject();
            params.put("book_id", String.valueOf(book.mBookID));
            params.put("ver", String.valueOf(SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F)));
            params.put("item_type", "pauseOrStopInfo");
            params.put("position", position);
            params.put("block", Log.getStackTraceString(new Throwable()));
            SensorsDataHelper.trackEvent2("tts_error", params);
        } catch (Exception e) {
        }
    }

    private void startGoldTask() {
        if (!PluginRely.isLoginSuccess() && ABTestUtil.isDurationTaskLoginRewardNew()) {
            return;
        }
        // The coin task is created once per manager. Its callback and book id are set again on
        // each start.
        if (coinTask == null) {
            coinTask = GoldTask.create("2");
        }
        coinTask.setCallback(new DefaultGoldTaskListener());
        coinTask.setEnable(true);
        coinTask.setBookId(book.mBookID);
        coinTask.start();
    }

    private void startReadTaskProgress() {
        if (readTaskManager != null) {
            readTaskManager.startReadTask();
        }
    }

    private boolean tryPlayCoinTip(TTSContent content, LoadDirction direction) {
        // Coin tips are only considered when the current chapter index is above 0.
        if (!hasBookContent()) {
            return false;
        }
        if (readTaskManager != null) {
            final ConfigItem lastTask = readTaskManager.getLastFinishButNotReceiveTask();
            LOG.D(LOG_TAG, "playCoinTip : lastTask = " + lastTask
                    + " , isTTSAllowCoinTip = " + TTSSettingsUtilKt.isTTSAllowCoinTip()
                    + " , ABTestUtil.isTTSCoinTipExperiment() = "
                    + ABTestUtil.isTTSCoinTipExperiment()
                    + " , isTimeNeedToAddCoinTip = " + TTSSettingsUtilKt.isTimeNeedToAddCoinTip()
                    + " , allTaskIds = " + TTSSettingsUtilKt.getAllTaskIds());
            if (lastTask != null) {
                // Plays a tip only if the settings say one is due and this particular
                // finished-but-unclaimed task has not been tipped before. The task id is recorded
                // afterwards, so each task gets at most one tip.
                if (TTSSettingsUtilKt.needAddCoinTip()
                        && !TTSSettingsUtilKt.isTaskIdTipped(lastTask.getId())) {
                    LOG.D(LOG_TAG, "playCoinTip : play the coin tips.");
                    // The resume position is saved before the tip is queued, so loading continues
                    // from the right place after the tip.
                    seekToContentPosition(content, direction);
                    ttsPlayer.pushContent(createCoinTipContent());
                    TTSSettingsUtilKt.updateLastCoinTipTime();
                    final long remainingDurationMs = PrivilegeManager.getInstance()
                            .getRemainingDurationMs();
                    Map params = new HashMap<>();
                    params.put("book_detail_type", "audiobooktts");
                    params.put("remaining_time",
                            TtsUtils.formatHms(remainingDurationMs).toString());
                    params.put("book_id",
                            book == null ? "null" : "" + book.mBookID);
                    SensorHelpKtx.INSTANCE.report("listen_claim_coin", params);
                    TTSSettingsUtilKt.updateTaskIdTipped(lastTask.getId());
                    return true;
                }
            }
        }
        return false;
    }

    private void pauseReadTaskProgress() {
        if (readTaskManager != null) {
            readTaskManager.pauseReadTask();
        }
    }

    private void logContents(List<TTSContent> contents) {
        if (contents != null && contents.size() > 0) {
            for (TTSContent content : contents) {
                LOG.D(LOG_TAG, describeContent(content));
            }
        }
    }

    private void resumeOrReinitPlayer(Runnable afterResume) {
        // With duration left, only an existing player is resumed: focus is requested first, and
        // the optional action runs after resume. With none left, the use-up tip is also spoken
        // when the reservoir is supported, and the dialog is shown.
        if (hasRemainingDuration()) {
            if (ttsPlayer != null) {
                if (voiceChangePending) {
                    voiceChangePending = false;
                    setVoice(ConfigMgr.getInstance().getReadConfig().mTTSVoiceL);
                }
                requestAudioFocus();
                ttsPlayer.resume();
                if (afterResume != null) {
                    afterResume.run();
                }
            }
        } else {
            if (ReservoirManager.isSupportReservoir(VideoAdHelper.getHintBundle())) {
                requestFreeTimeTip();
            }
            showNoFreeDurationDialog();
        }
    }

    private void playPreviousChapter() {
        // Repeated rapid clicks are dropped, and a null session, engine or book also ends the call
        // early.
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (ttsSession == null || ttsSession.engine == null) {
            return;
        }
        if (ttsSession.ttsData == null || ttsSession.ttsData.book == null
                || ttsSession.ttsData.book.getBookItem() == null) {
            return;
        }
        SensorsDataHelper.trackNotificationVoiceClick(ttsSession.ttsData.book.getBookItem().mBookID,
                "pre", "tts");
        int chapterIndex = ttsSession.ttsData.getCurtCatalogIndex();
        // Catalog index 0 has no previous chapter.
        if (chapterIndex <= 0) {
            return;
        }
        String previousPosition = ttsSession.engine.getPreviousPosition();
        if (previousPosition == null) {
            return;
        }

        speakWithoutId(previousPosition);
    }

    private void reapplyVoiceAndSpeed() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        String voiceName;
        // Mode 0 reads the local voice, any other mode the online voice. Speed is applied before
        // voice; both depend on capability bits.
        if (config.mTTSMode == 0) {
            voiceName = config.mTTSVoiceL;
        } else {
            voiceName = config.mTTSVoiceO;
        }
        setSpeed(config.mTTSSpeed);
        setVoice(voiceName);
        LOG.D(LOG_TAG, "reapplyConfiguredVoiceAndSpeed voice = " + voiceName
                + " , speed = " + config.mTTSSpeed + " , mode = " + config.mTTSMode);
        if (stateCallback != null) {
            stateCallback.onModeChanged(config.mTTSMode);
        }
    }

    private List<TTSContent> createCoinTipContent() {
        TTSPosition position = new TTSPosition(TIP_START_PREFIX + TIP_COIN, TIP_END_PREFIX + TIP_COIN);
        List<TTSContent> contents = new ArrayList<TTSContent>();
        TTSContent content = new TTSContent(position, TTSSettingsUtilKt.getCoinTip());
        contents.add(content);
        return contents;
    }

    private int getNotificationStatus() {
        // 3 while playing, 4 otherwise. The same two values are sent in every notification intent.
        return isPlayerStatus(TTSStatus.Play) ? 3 : 4;
    }

    private long getNextTipDelay() {
        if (readDurationTask != null && readDurationTask.isRealTime()) {
            // While in real-time mode and under 65 s: if below 35 s the wait is until 35 s,
            // otherwise until 65 s. For example, 20000 ms gives 15000 and 50000 ms gives 15000. At
            // or past 65 s real-time mode is switched off and the 180 s interval applies.
            if (readDurationMs < MAX_UNTIL_TIP_MS) {
                return readDurationMs < FIRST_TIP_DELAY_MS
                        ? FIRST_TIP_DELAY_MS - readDurationMs
                        : MAX_UNTIL_TIP_MS - readDurationMs;
            } else {
                setDurationTaskRunning(false);
            }
        }
        return TIP_INTERVAL_MS;
    }

    private List<TTSContent> createNotEnoughContent() {
        List<TTSContent> contents = new ArrayList<>();
        TTSPosition position = new TTSPosition(TIP_START_PREFIX + TIP_NOT_ENOUGH, TIP_END_PREFIX + TIP_NOT_ENOUGH);
        StringBuilder builder = new StringBuilder();
        // Integer division floors the minutes: 150000 ms gives 2. A value under one minute gives 0
        // and selects the generic text.
        final int leftMinutes = (int) (PrivilegeManager.getInstance().getRemainingDurationMs() / ONE_MINUTE_MS);
        if (leftMinutes > 0) {
            builder.append("你听书时长剩余").append(leftMinutes).append("分钟，观看一段小视频，提前解锁更多时长，听书过程不被打扰");
        } else {
            builder.append("你听书时长不多啦，观看一段小视频，提前解锁更多时长，听书过程不被打扰");
        }
        TTSContent tips = new TTSContent(position, builder.toString());
        contents.add(tips);
        return contents;
    }

    private List<TTSContent> createUseUpContent() {
        List<TTSContent> contents = new ArrayList<>();
        TTSPosition position = new TTSPosition(TIP_START_PREFIX + TIP_USE_UP, TIP_END_PREFIX + TIP_USE_UP);
        // Whether the video-unlock entry is enabled decides if the used-up text offers the video
        // option.
        String text = AdConfigManager.isEntryEnabled("VIDEOFREE", "VIDEO_LISTEN_UNLOCK")
                ? "免费听书时长已用完，您可开通会员或选择观看一则小视频继续免费收听"
                : "免费听书时长已用完，您可开通会员继续免费收听";
        contents.add(new TTSContent(position, text));
        return contents;
    }

    private String describeContent(TTSContent content) {
        String desc;
        if (content != null) {
            TTSPosition position = (TTSPosition) content.mPos;
            String start = position.positionStart;
            String end = position.positionEnd;
            // The cache flag in this log text is the IGNORE_TTS_CANCEL check.
            desc = ",TTSContent:" + ",isCacheTTSContent:" + isIgnoreCancelContent(content)
                    + ",pStart:" + start + ",pEnd:" + end + ",mContent:" + content.mContent;
        } else {
            desc = ",TTSContent is null";
        }
        return desc;
    }

    public static String getEngineName(int engine) {
        switch (engine) {
            case 1:
                return TTS_ENGINE_BAIDU;
            case 3:
                return TTS_ENGINE_BYTEDANCE;
            default:
                return "";
        }
    }

    public static String getTtsType() {
        // The result is cached in preferences. On a miss, an installed plugin's engine code is
        // read from its otherInfo JSON. A missing key gives code 0, so an empty name is stored and
        // the next call checks again. A parse failure stores the code 1 name.
        String cachedType = SPHelper.getInstance().getString(KEY_TTS_TYPE, "");
        if (STR.isEmptyNull(cachedType)) {
            AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
            if (plugin instanceof TtsPlugin && plugin.isInstall(0.0, false)) {
                String engineName;
                try {
                    String other = ((TtsPlugin) plugin).getInstalledMeta().otherInfo;
                    JSONObject obj = new JSONObject(other);
                    int value = obj.optInt("KEY_TTS_ENGINE");
                    engineName = getEngineName(value);
                    saveTtsType(engineName);
                    return engineName;
                } catch (Exception e) {
                    engineName = getEngineName(1);
                    saveTtsType(engineName);
                    return engineName;
                }
            } else {
                // Caching the uninstalled sentinel means later calls return "" without checking
                // again, until saveTtsType overwrites the value.
                saveTtsType(VALUE_UNINSTALL);
                return "";
            }
        } else {
            return VALUE_UNINSTALL.equals(cachedType) ? "" : cachedType;
        }
    }

    public static String getTtsVersion() {
        // Same caching scheme as getTtsType, using the installed plugin's version number.
        String cachedVersion = SPHelper.getInstance().getString(KEY_TTS_VERSION, "");
        if (STR.isEmptyNull(cachedVersion)) {
            AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
            if (plugin instanceof TtsPlugin && plugin.isInstall(0.0, false)) {
                String version;
                version = String.valueOf(((TtsPlugin) plugin).getInstalledMeta().getVersion());
                saveTtsVersion(version);
                return version;
            } else {
                saveTtsVersion(VALUE_UNINSTALL);
                return "";
            }
        } else {
            return VALUE_UNINSTALL.equals(cachedVersion) ? "" : cachedVersion;
        }
    }

    private int getDurationTipCount() {
        return SPHelper.getInstance().getInt("key_show_tts_remind_tts_duration_tips_count", 0);
    }

    private boolean shouldShowDurationTip() {
        // The tip is skipped for users with privilege, when disabled, during an unlock window,
        // without a hint bundle, or once the shown count reaches the bundle's limit.
        if (PrivilegeManager.getInstance().hasPrivilege(false)) {
            return false;
        }
        if (!isDurationTipEnabled()) {
            return false;
        }
        if (PrivilegeManager.getInstance().getUnlockRemainingMs() > 0L) {
            return false;
        }
        Bundle bundle = VideoAdHelper.getHintBundle();
        if (bundle == null) {
            return false;
        }
        int maxTipCount = bundle.getInt("param_tts_video_hint_counts", 0);
        if (getDurationTipCount() >= maxTipCount) {
            return false;
        }
        // The remaining time must be at least one minute and at most the configured minutes. With
        // a limit of 5, 270000 ms (4 min) qualifies while 30000 ms does not.
        int remainingMinutesLimit = bundle.getInt("param_tts_video_hint_remainingTime", 0);
        long remainingMs = PrivilegeManager.getInstance().getRemainingDurationMs();
        if (remainingMs < ONE_MINUTE_MS) {
            return false;
        }
        return (int) (remainingMs / ONE_MINUTE_MS) <= remainingMinutesLimit;
    }

    private void sendClearNotification() {
        Intent intent = new Intent(context, NewTTSService.class);
        intent.setAction("com.torbedor.ireader.tts.clearnotification");
        startNotificationService(intent);
    }

    private void updateNotification() {
        // engine and book must be non-null.
        String message = engine.getChapterNameCur();
        String title = book.mName;
        Intent intent = new Intent(context, NewTTSService.class);
        intent.setAction("com.torbedor.ireader.tts.updatenotification");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("status", getNotificationStatus());
        if (ttsSession != null && ttsSession.ttsData != null && ttsSession.ttsData.book != null) {
            // Previous is offered above catalog index 0, next below chapterCount - 1. With 10
            // chapters and index 9, hasNext is false.
            intent.putExtra("hasPre", ttsSession.ttsData.getCurtCatalogIndex() > 0);
            intent.putExtra("hasNext", ttsSession.ttsData.getCurtCatalogIndex() < ttsSession.ttsData.book.getChapterCount() - 1);
        }

        try {
            startNotificationService(intent);
        } catch (Throwable t) {
            LOG.e(t);
        }
    }

    private void updateDurationTask() {
        if (readDurationTask != null) {
            readDurationTask.setReadType("TTS")
                    .setBookId(String.valueOf(book.mBookID))
                    .setBookType(BookTypeUtil.fromBookType(book.mType))
                    .addChapterId(String.valueOf(getCurrentChapterId()))
                    .setFilePath(book.mFile);
        }
    }

    private void unregisterMediaReceiver() {
        try {
            // Unregistering a receiver that is not registered throws. The exception is logged and
            // mediaReceiver keeps its value.
            context.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void stopDurationTask(boolean continuePlayback) {
        // onResult(false) ends the current segment. With continuePlayback true a new segment
        // starts immediately, so time keeps accruing.
        if (readDurationTask != null) {
            readDurationTask.onResult(false);
            if (continuePlayback) {
                startPlayback();
            }
        }
    }

    private List<TTSContent> toTtsContents(JNIPositionContent[] contents) {
        // A null or empty array gives an immutable empty list. Segments that are null or have
        // empty text are dropped, so the result can be empty even for a non-empty array.
        if (contents == null || contents.length <= 0) {
            return Collections.emptyList();
        } else {
            List<TTSContent> result = new ArrayList<TTSContent>();
            for (JNIPositionContent content : contents) {
                if (content != null && !TextUtils.isEmpty(content.content)) {
                    TTSPosition position = new TTSPosition(content.posStart, content.posEnd);
                    result.add(new TTSContent(position, content.content));
                }
            }
            return result;
        }
    }

    private void stopPlayerInternal(BID.TTSStopBy stopBy, int stopReason) {
        // Playback bookkeeping is cleared even when there is no player.
        resetPlaybackState();
        if (ttsPlayer != null) {
            ttsPlayer.stop();
            reportPauseOrStop("stop");
            // The field is cleared under the instance lock after the plugin has stopped. Later
            // null checks see no player, and ensurePluginLoaded will build a new one.
            synchronized (this) {
                ttsPlayer = null;
            }
            if (stateCallback != null) {
                stateCallback.onStopped(stopReason);
            }
            // A focus-driven stop, or a float-view tracking session in progress, keeps the
            // notification.
            if (stopBy != BID.TTSStopBy.audioFoucs) {
                if (FloatClickTracker.getTrackingSession() == null) {
                    sendClearNotification();
                }
            }
            if (audioManager != null) {
                try {
                    audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                    audioManager.abandonAudioFocus(this);
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Prunes four listed voice ids from the online lists, and may switch the configured voice, but
     * only when at least one online id starts with CONSTANT.TTS_ONLINE_GUAGUA. If no id has that
     * prefix, but a local streaming voice exists and online mode is on, the config switches to the
     * local streaming voice instead.
     */
    private void refreshVoiceLists(boolean isStreamingAvailable) {
        if (onlineVoiceIds == null || onlineVoiceNames == null
                || onlineVoiceNames.length != onlineVoiceIds.length) {
            return;
        }
        List<String> localIds = Arrays.asList(onlineVoiceIds);
        List<String> localIdList = new ArrayList<String>();
        localIdList.addAll(localIds);
        List<String> names = Arrays.asList(onlineVoiceNames);
        List<String> nameList = new ArrayList<String>();
        nameList.addAll(names);
        boolean hasStreamingVoice = false;
        for (String id : localIds) {
            if (!id.startsWith(CONSTANT.TTS_ONLINE_GUAGUA)) {
                continue;
            }
            hasStreamingVoice = true;
            break;
        }
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        boolean isOnlineMode = config.mTTSMode == 1;
        // when set, the listed voices are removed even if one of them is the current voice
        boolean forceRemove = true;
        if (hasStreamingVoice) {
            List<String> uuids = new ArrayList<String>();
            uuids.add("4114");
            uuids.add("4118");
            uuids.add("4117");
            uuids.add("4103");
            String currUuid = config.mTTSVoiceO;
            if (ttsSession != null && ttsSession.ttsData != null && isOnlineMode) {
                if (ttsSession.ttsData.syncWithServer) {
                    if (!currUuid.startsWith(CONSTANT.TTS_ONLINE_GUAGUA)) {
                        if (isStreamingAvailable) {
                            // A current online voice id of "3" is moved to the "v_tianlong" voice
                            // if that id is in the list.
                            if (currUuid.equals("3")) {
                                switchToTianlongVoice(localIds, names);
                            }
                        } else {
                            ConfigMgr.getInstance().getReadConfig()
                                    .changeTTSModeTo(APPInitConfig.getTTSModeType());
                            ConfigMgr.getInstance().getReadConfig()
                                    .changeTTSVoiceOnlineTo("##_##_##");
                            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo("");
                        }
                    }
                } else {
                    // Without server sync, once more than CONSTANT.TTS_MAX_DURATION_INTERVAL days
                    // have passed since ttsData.startTimeMs, the online voice is reset to the
                    // placeholder. The mode also reverts to the app's default type.
                    int recordedDays = DATE.getOffsetDay(Util.getServerTimeOrPhoneTime(),
                            ttsSession.ttsData.startTimeMs);
                    if (isStreamingAvailable) {
                        if (currUuid.equals("3")) {
                            switchToTianlongVoice(localIds, names);
                        }
                        forceRemove = false;
                    } else if (recordedDays > CONSTANT.TTS_MAX_DURATION_INTERVAL) {
                        ConfigMgr.getInstance().getReadConfig()
                                .changeTTSModeTo(APPInitConfig.getTTSModeType());
                        ConfigMgr.getInstance().getReadConfig()
                                .changeTTSVoiceOnlineTo("##_##_##");
                        ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo("");
                        forceRemove = true;
                    } else {
                        forceRemove = false;
                    }
                }
            } else {
                forceRemove = false;
            }
            for (int i = 0; i < localIds.size(); i++) {
                // A listed id is removed unless online mode is on, forceRemove is false and it is
                // the current voice. Example: online mode, no sync, streaming available, current
                // voice "4114": that id is kept and the other three are removed.
                if (uuids.contains(localIds.get(i))
                        && (!isOnlineMode || forceRemove || !currUuid.equals(localIds.get(i)))) {
                    // Indexing the original arrays stays valid because localIds is a fixed view of
                    // them, while removals happen only on the copied lists.
                    String name = onlineVoiceNames[i];
                    localIdList.remove(onlineVoiceIds[i]);
                    nameList.remove(name);
                }
            }
            onlineVoiceNames = (String[]) nameList.toArray(new String[0]);
            onlineVoiceIds = (String[]) localIdList.toArray(new String[0]);
        } else if (isStreamingAvailable && isOnlineMode) {
            setLocalVoice("LOCAL_BV701_streaming");
        }
    }

    private void reportDurationEnded() {
        try {
            JSONObject params = new JSONObject();
            params.put("position", "时长到期");
            params.put("content", PrivilegeManager.getInstance().isVip() ? "会员时长到期" : "TTS时长到期");
            SensorsDataHelper.trackEvent2("tts_end", params);
        } catch (Exception e) {
        }
    }

    private boolean isNotEnoughTipContent(TTSContent content) {
        // A match requires both the start and the end prefix of the not-enough tip.
        boolean result = false;
        if (content != null) {
            TTSPosition pos = (TTSPosition) content.mPos;
            if (pos != null && pos.positionStart.startsWith(TIP_START_PREFIX + TIP_NOT_ENOUGH)
                    && pos.positionEnd.startsWith(TIP_END_PREFIX + TIP_NOT_ENOUGH)) {
                result = true;
            }
        }
        return result;
    }

    private boolean isSeekAllowed(String tag) {
        // True only for the seek tag while the reservoir is supported. An empty tag always needs
        // remaining duration.
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        if (ReservoirManager.isSupportReservoir(VideoAdHelper.getHintBundle())) {
            return TextUtils.equals(tag, VALUE_SEEK);
        }
        return false;
    }

    private void ensureDurationTask() {
        // The task is created at most once per manager and handed to the read-task manager, so
        // both track the same duration.
        if (readDurationTask == null) {
            readDurationTask = ReadDuration.create()
                    .setReadType("TTS")
                    .setBookId(String.valueOf(book.mBookID))
                    .setFilePath(book.mFile)
                    .setBookType(BookTypeUtil.fromBookType(book.mType))
                    .setCallback(durationCallback);
            if (readTaskManager != null) {
                readTaskManager.setReadTaskReadDuration(readDurationTask);
            }
        }
    }

    private boolean hasBookContent() {
        return ttsSession != null && ttsSession.ttsData != null
                && ttsSession.ttsData.getCurtChapterIndex() > 0;
    }

    private boolean isCoinTipContent(TTSContent content) {
        boolean result = false;
        if (content != null) {
            TTSPosition pos = (TTSPosition) content.mPos;
            if (pos != null && pos.positionStart.startsWith(TIP_START_PREFIX + TIP_COIN)
                    && pos.positionEnd.startsWith(TIP_END_PREFIX + TIP_COIN)) {
                result = true;
            }
        }
        return result;
    }

    private boolean isTipContent(TTSContent content) {
        boolean result = false;
        if (content != null) {
            TTSPosition pos = (TTSPosition) content.mPos;
            if (pos != null && pos.positionStart.startsWith(TIP_START_PREFIX)
                    && pos.positionEnd.startsWith(TIP_END_PREFIX)) {
                result = true;
            }
        }
        return result;
    }

    private boolean isIgnoreCancelContent(TTSContent content) {
        // Segments with this id are not cancelled. onNeedMoreContent also stops loading around
        // them while TtsEntryUtils.ttsEnabled is set.
        return content != null && TextUtils.equals(content.mId, "IGNORE_TTS_CANCEL");
    }

    private void registerMediaReceiver(final Context context) {
        unregisterMediaReceiver();
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The sticky value replayed at registration is ignored, so only new broadcasts
                // act.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                String action = intent.getAction();
                // Branch order matters. The unprefixed play-media action is handled by one of the
                // first two branches, depending on whether a player exists. The package-prefixed
                // unplug and play-media actions are handled near the end whatever the player state
                // is.
                if (ttsPlayer == null && ((APP.getPackageName() + "com.torbedor.iReader.tts.play")
                        .equals(action)
                        || "com.torbedor.iReader.mediabutton.playmedia".equals(action))) {
                    if (TtsEntryUtils.getInstance() != null) {
                        // With no player yet, the saved position becomes the start, and the plugin
                        // is loaded. Playback then begins from onInitComplete.
                        TTSSaveBean bean = TtsUtils.loadSavedBean();
                        if (bean != null) {
                            TtsEntryUtils.getInstance().ttsData.setStartPos(
                                    bean.getCurPositon());
                        }
                        SensorsDataHelper.trackNotificationVoiceClick(ttsSession.ttsData.book
                                .getBookItem().mBookID, "play", "tts");
                        ensurePluginLoaded(null);
                    }
                } else if (ttsPlayer != null && ((APP.getPackageName() + "com.torbedor.iReader.tts.play")
                        .equals(action) || "com.torbedor.iReader.mediabutton.playmedia".equals(action))) {
                    boolean isPlayKey = false;
                    boolean isPlaying = false;
                    // Toggles: a playing player is paused, and a paused one goes back to real-time
                    // duration and restarts through the duration grant. Any other status does
                    // nothing.
                    TTSStatus status = ttsPlayer.getStatus();
                    if (status == TTSStatus.Play) {
                        ttsPlayer.pause();
                        reportPauseOrStop("pause：广播");
                        isPlayKey = true;
                        SensorsDataHelper.trackNotificationVoiceClick(
                                ttsSession.ttsData.book.getBookItem().mBookID,
                                "pause", "tts");
                    } else if (status == TTSStatus.Pause) {
                        setDurationTaskRunning(true);
                        restartPlayback();
                        isPlaying = true;
                        isPlayKey = true;
                        SensorsDataHelper.trackNotificationVoiceClick(
                                ttsSession.ttsData.book.getBookItem().mBookID,
                                "play", "tts");
                    }
                    if (isPlayKey) {
                        AudioNotificationServiceBase.trackButtonClick(3,
                                isPlaying ? "播放" : "暂停");
                    }
                } else if (ttsPlayer != null && (APP.getPackageName() + "com.torbedor.iReader.tts.exit")
                        .equals(action)) {
                    // Exiting from the status bar tears down the whole session when the player
                    // fragment is closed, and only stops playback when it is open.
                    if (TTSPlayerFragment.currentInstance == null) {
                        TtsEntryUtils.releaseAndClear();
                    } else {
                        stopPlayback(BID.TTSStopBy.statusbar, true, 2);
                    }
                } else if (ttsPlayer != null && (APP.getPackageName() + "com.torbedor.iReader.tts.pre")
                        .equals(action)) {
                    playPreviousChapter();
                } else if (ttsPlayer != null && (APP.getPackageName() + "com.torbedor.iReader.tts.next")
                        .equals(action)) {
                    playNextChapter();
                } else if (ttsPlayer != null && "com.torbedor.iReader.mediabutton.unpluged".equals(action)) {
                    if (ttsPlayer.getStatus() == TTSStatus.Play) {
                        ttsPlayer.pause();
                        reportPauseOrStop("pause：广播");
                    }
                } else if (ttsPlayer != null && "com.torbedor.iReader.mediabutton.nextmedia".equals(action)) {
                    ttsPlayer.nextSentence();
                } else if (ttsPlayer != null && "com.torbedor.iReader.mediabutton.prevmedia".equals(action)) {
                    ttsPlayer.preSentence();
                } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                    // Turning the screen on re-sends the full notification, including the cover.
                    showNotification();
                } else if ((APP.getPackageName() + "com.torbedor.iReader.mediabutton.unpluged")
                        .equals(action)) {
                    TtsEntryUtils.pausePlayback();
                } else if ((APP.getPackageName() + "com.torbedor.iReader.mediabutton.playmedia")
                        .equals(action)) {
                    boolean fromFee = intent.getBooleanExtra("fromFee", false);
                    boolean needShowDialogOfNoFreeDur = intent.getBooleanExtra(
                            "needShowDialogOfNoFreeDuration", false);
                    // Only when the sender asks for it and no duration remains: the dialog is
                    // shown and the toggle is skipped.
                    if (needShowDialogOfNoFreeDur) {    // 时长不足，需优先弹出弹窗！
                        if (!hasRemainingDuration()) {
                            showNoFreeDurationDialog();
                            return;
                        }
                    }
                    TtsEntryUtils.togglePlayback(fromFee);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.play");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.exit");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.pre");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.next");
        filter.addAction("com.torbedor.iReader.mediabutton.unpluged");
        filter.addAction("com.torbedor.iReader.mediabutton.nextmedia");
        filter.addAction("com.torbedor.iReader.mediabutton.prevmedia");
        filter.addAction("com.torbedor.iReader.mediabutton.playmedia");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.mediabutton.unpluged");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.mediabutton.playmedia");
        filter.addAction("android.intent.action.SCREEN_ON");
        try {
            context.registerReceiver(mediaReceiver, filter);
        } catch (Throwable t) {
            LOG.e(t);
        }
    }

    /**
     * Ringing (1) and off-hook (2) pause only if playing and not already interrupted, and mark a
     * resume. Idle (0) restarts playback 500 ms later if a resume is pending. A
     * ringing-then-answered call therefore pauses once and resumes once.
     */
    private void onPhoneStateChanged(int state, String number) {
        switch (state) {
            case 0: // idle
                if (wasInterrupted && resumeAfterInterrupt) {
                    resumeAfterInterrupt = false;
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restartPlayback();
                        }
                    }, 500);

                }
                wasInterrupted = false;
                break;
            case 2: // off hook
                if (!wasInterrupted && isPlayerStatus(TTSStatus.Play)) {
                    resumeAfterInterrupt = true;
                    pausePlayback();
                }
                // Off-hook marks the call as in progress even when nothing was playing. An
                // outgoing call therefore still blocks duplicate pauses, and idle clears the mark.
                wasInterrupted = true;
                break;
            case 1: // ringing
                if (!wasInterrupted && isPlayerStatus(TTSStatus.Play)) {
                    resumeAfterInterrupt = true;
                    pausePlayback();
                    wasInterrupted = true;
                }
                break;
        }
    }

    private void requestAudioFocus() {
        // audioManager must be non-null, which requires a non-null context at construction.
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void showNotification() {
        String message = engine.getChapterNameCur();
        String title = book.mName;
        String coverPath = book.mCoverPath;
        // A cover download URL is built only for a non-zero book id. Otherwise an empty string is
        // sent, along with the local cover path.
        String coverUrl = book.mBookID != 0 ? URL.appendURLParam(
                URL.URL_COVER_DOWNLOAD + book.mBookID) : "";
        Intent intent = new Intent(context, NewTTSService.class);
        intent.setAction("com.torbedor.ireader.tts.shownotification");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("coverpath", coverPath);
        intent.putExtra("coverurl", coverUrl);
        if (ttsSession != null && ttsSession.ttsData != null
                && ttsSession.ttsData.book != null) {
            intent.putExtra("hasPre", ttsSession.ttsData.getCurtCatalogIndex() > 0);
            intent.putExtra("hasNext", ttsSession.ttsData.getCurtCatalogIndex() < ttsSession.ttsData.book.getChapterCount() - 1);
        }
        intent.putExtra("status", getNotificationStatus());
        startNotificationService(intent);
    }

    private void notifyReservoirDialog(String entry, boolean resume) {
        ReservoirManager.notifyShowDialog(entry, resume);
    }

    private void startNotificationService(Intent intent) {
        // Starting the service can throw; the exception is logged, not rethrown.
        try {
            context.startService(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private boolean isUseUpTipContent(TTSContent content) {
        boolean result = false;
        if (content != null) {
            TTSPosition pos = (TTSPosition) content.mPos;
            if (pos != null && pos.positionStart.startsWith(TIP_START_PREFIX + TIP_USE_UP)
                    && pos.positionEnd.startsWith(TIP_END_PREFIX + TIP_USE_UP)) {
                result = true;
            }
        }
        return result;
    }

    private void playNextChapter() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (ttsSession == null || ttsSession.engine == null) {
            return;
        }
        if (ttsSession.ttsData == null || ttsSession.ttsData.book == null
                || ttsSession.ttsData.book.getBookItem() == null) {
            return;
        }
        SensorsDataHelper.trackNotificationVoiceClick(ttsSession.ttsData.book.getBookItem().mBookID,
                "next", "tts");
        int chapterIndex = ttsSession.ttsData.getCurtCatalogIndex();
        // The last catalog index (chapterCount - 1) has no next chapter.
        if (chapterIndex >= ttsSession.ttsData.book.getChapterCount() - 1) {
            return;
        }
        String nextPosition = ttsSession.engine.getNextPosition();
        if (nextPosition == null) {
            return;
        }
        speakWithoutId(nextPosition);
    }

    private String resolveVoiceId(String voiceId) {
        // Only the placeholder "##_##_##" is resolved, to the first id of the current mode's list.
        // Other ids, empty lists and other modes pass through unchanged.
        String result = voiceId;
        if (voiceId != null && voiceId.equals("##_##_##")) {
            int mode = ConfigMgr.getInstance().getReadConfig().mTTSMode;
            if (mode == 1) {
                result = onlineVoiceIds != null && onlineVoiceIds.length > 0
                        ? onlineVoiceIds[0]
                        : result;
            } else if (mode == 0) {
                result = localVoiceIds != null && localVoiceIds.length > 0
                        ? localVoiceIds[0]
                        : result;
            }
        }
        return result;
    }

    private void applyStreamingVoiceIfNeeded(boolean streaming) {
        // Acts only in local mode (mode not 1) with streaming available. It maps the stored voice
        // id to a local streaming voice: LOCAL_3 or LOCAL_1 to the BV701 voice, and LOCAL_111,
        // LOCAL_0 or LOCAL_4 to the BV001 voice. Other ids are left as they are.
        if (!streaming) {
            return;
        }
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        boolean isOnline = config.mTTSMode == 1;
        if (isOnline) {
            return;
        }
        if (localVoiceIds == null || localVoiceNames == null
                || localVoiceNames.length != localVoiceIds.length) {
            return;
        }
        String configuredVoice = config.mTTSVoiceO;
        if (ttsSession == null || ttsSession.ttsData == null) {
            return;
        }
        if ("LOCAL_3".equals(configuredVoice) || "LOCAL_1".equals(configuredVoice)) {
            setLocalVoice("LOCAL_BV701_streaming");
        } else if ("LOCAL_111".equals(configuredVoice)
                || "LOCAL_0".equals(configuredVoice)
                || "LOCAL_4".equals(configuredVoice)) {
            setLocalVoice("LOCAL_BV001_streaming");
        }
    }

    private void refreshOnlineModeFlag() {
        // Reads the live player's online mode by reflection. Any failure is swallowed and the
        // previous value is kept.
        try {
            if (ttsPlayer != null) {
                Method method = Util.getMethod(ttsPlayer.getClass(), "isOnlineMode");
                if (method != null) {
                    method.setAccessible(true);
                    onlineMode = (Boolean) method.invoke(ttsPlayer);
                }
            }
        } catch (Exception e) {
        }
    }

    private void switchToTianlongVoice(List<String> ids, List<String> names) {
        // Switches to online mode with the matching id and name. If the id is not present, nothing
        // changes.
        for (int i = 0; i < ids.size(); i++) {
            if ("v_tianlong".equals(ids.get(i))) {
                ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(1);
                ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo(ids.get(i));
                ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(names.get(i));
                break;
            }
        }
    }

    private void tryGrantTempDuration(Runnable runnable) {
        PluginRely.tryAddGiveTempTTSDuration(runnable);
    }

    private void setLocalVoice(String voiceId) {
        // The voice is chosen only if the id is found in the local list; it then sets local mode,
        // id and name together.
        if (localVoiceIds == null || localVoiceNames == null
                || localVoiceNames.length != localVoiceIds.length) {
            return;
        }
        List<String> ids = Arrays.asList(localVoiceIds);
        List<String> names = Arrays.asList(localVoiceNames);
        for (int i = 0; i < ids.size(); i++) {
            if (!voiceId.equals(ids.get(i))) {
                continue;
            }
            ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(0);
            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceLocalTo((String) ids.get(i));
            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameLocalTo((String) names.get(i));
            break;
        }
    }

    private void postUpdateNotification() {
        // Removing before posting keeps at most one pending update, 100 ms after the most recent
        // status change.
        IreaderApplication.getInstance().getHandler().removeCallbacks(updateNotificationTask);
        IreaderApplication.getInstance().getHandler().postDelayed(updateNotificationTask, 100L);
    }

    private String getResString(int resId) {
        return APP.getString(resId);
    }

    /**
     * Receives every plugin callback. It keeps its own references to the session's data and
     * content loader, taken at construction.
     */
    class TtsPlayListener implements ITtsPlayListener, ITtsPlayProgressListener {
        TTSContent lastProgressContent;
        TtsBookData sessionState = null;
        TtsContentLoader contentLoader = null;

        public TtsPlayListener() {
            sessionState = TtsManager.this.ttsSession.ttsData;
            contentLoader = TtsManager.this.ttsSession.engine;
        }

        /**
         * A configured voice id missing from the plugin's list is replaced by the placeholder
         * "##_##_##", which setVoice later resolves to the first available id. A null list resets
         * that mode's voice as well.
         */
        private void validateVoices(String[] localIds, String[] onlineIds, Config_Read config) {
            String localVoice = config.mTTSVoiceL;
            boolean localFound = false;
            if (localIds != null) {
                for (String id : localIds) {
                    if (id.equals(localVoice)) {
                        localFound = true;
                        break;
                    }
                }
            }
            if (!localFound) {
                config.mTTSVoiceL = "##_##_##";
            }
            String onlineVoice = config.mTTSVoiceO;
            boolean onlineFound = false;
            if (onlineIds != null) {
                for (String id : onlineIds) {
                    if (id.equals(onlineVoice)) {
                        onlineFound = true;
                        break;
                    }
                }
            }
            if (!onlineFound) {
                config.mTTSVoiceO = "##_##_##";
            }
        }

        /**
         * The status is recorded before the tasks and callbacks run, so code they call sees it. A
         * payload carrying 3 for Play and 0 otherwise is then sent to PrivilegeManager. book must
         * be non-null.
         */
        private void dispatchStatus(TTSStatus status) {
            lastStatus = status;
            handleStatusForTasks(status);
            if (stateCallback != null) {
                stateCallback.onStatusChanged(status);
            }
            TtsCallback entryCallback = sessionState.entryCallback;
            if (entryCallback != null) {
                entryCallback.onStatusChanged(status);
            }
            for (TtsCallback callback : sessionState.getCallbacks()) {
                if (callback != null) {
                    callback.onStatusChanged(status);
                }
            }
            ArrayList<String> payload = new ArrayList<>();
            payload.add("payload_update_unlock_time_count_down_status");
            payload.add(String.valueOf(toPayloadStatus(status)));
            payload.add(String.valueOf(book.mBookID));
            payload.add(String.valueOf(sessionState.getCurtChapterIndex()));
            PrivilegeManager.getInstance().notifyPayload(payload);
            BookItem bookItem = book;
            FloatClickTracker.onTtsStatusChanged(status, bookItem.mBookID, bookItem.mName, bookItem.mType);
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postUpdateNotification();
                }
            });
        }

        private void handleStatusForTasks(TTSStatus status) {
            try {
                // Exceptions from tracking and tasks are logged here, so callbacks and
                // notifications still receive the status.
                switch (status) {
                    case Play: {
                        if (book != null) {
                            ListenTimeTracker.startTime = System.currentTimeMillis();
                            ListenTimeTracker.bookId = "" + book.mBookID;
                            ListenTimeTracker.bookName = book.mName;
                            ListenTimeTracker.isPaused = false;
                            ListenTimeTracker.chapterId = getCurrentChapterId();
                        }
                        LOG.APM_I(LOG.DJ_APM_TTS, "TTS播放");
                        startPlayback();
                        startGoldTask();
                        needChapterJump = false;
                        // A resume within a minute of pausing cancels the stop timer, so the
                        // paused segment is not closed.
                        IreaderApplication.getInstance().getHandler().removeCallbacks(stopTimerTask);
                        IreaderApplication.getInstance().getHandler()
                                .postDelayed(durationTickTask, getNextTipDelay());
                        playing = true;
                        startReadTaskProgress();
                        break;
                    }
                    case Pause: {
                        if (book != null) {
                            long currentTimeMillis = System.currentTimeMillis();
                            String bookId = "" + book.mBookID;
                            ListenTimeTracker.reportListen(currentTimeMillis, "tts", bookId, book.mName,
                                    getCurrentChapterId());
                            ListenTimeTracker.isPaused = true;
                        }
                        LOG.APM_I(LOG.DJ_APM_TTS, "TTS暂停");
                        if (readDurationTask != null) {
                            readDurationTask.pause();
                        }
                        GoldTask goldTask = coinTask;
                        if (goldTask != null) {
                            goldTask.pauseTask();
                        }
                        // The one-minute stop timer is scheduled only on the first pause after
                        // playing, and the tick chain is cancelled.
                        if (playing) {
                            playing = false;
                            IreaderApplication.getInstance().getHandler().removeCallbacks(durationTickTask);
                            IreaderApplication.getInstance().getHandler().removeCallbacks(stopTimerTask);
                            IreaderApplication.getInstance().getHandler().postDelayed(stopTimerTask, ONE_MINUTE_MS);
                        }
                        pauseReadTaskProgress();
                        break;
                    }
                    case Stop: {
                        if (book != null) {
                            long currentTimeMillis = System.currentTimeMillis();
                            String bookId = "" + book.mBookID;
                            ListenTimeTracker.reportListen(currentTimeMillis, "tts", bookId, book.mName,
                                    getCurrentChapterId());
                            ListenTimeTracker.startTime = 0L;
                            ListenTimeTracker.bookId = "";
                            ListenTimeTracker.bookName = "";
                            ListenTimeTracker.chapterId = 0;
                        }
                        LOG.APM_I(LOG.DJ_APM_TTS, "TTS停止");
                        GoldTask goldTask = coinTask;
                        if (goldTask != null) {
                            goldTask.stopTask();
                        }
                        if (readDurationTask != null) {
                            // Stopping closes the duration segment without starting a new one.
                            readDurationTask.onResult(false);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }

        private void handleInitComplete(boolean success, int flags, final String[] localIds, String[] localNames,
                                        final String[] onlineIds, String[] onlineNames) {
            // On success the flags and local lists are stored. When offline (net type -1), the
            // state callback's cached online lists are used if their lengths match; otherwise the
            // plugin's lists are used. The rest of the setup runs in a handler post.
            if (success) {
                supportFlags = flags;
                localVoiceIds = localIds;
                localVoiceNames = localNames;
                StateCallback callback = stateCallback;
                String[] cachedIds = null;
                String[] cachedNames;
                if (callback != null) {
                    if (Device.getNetType() == -1) {
                        cachedIds = stateCallback.getOnlineVoiceIds();
                        cachedNames = stateCallback.getOnlineVoiceNames();
                    } else {
                        // When online, the freshly reported names and ids are passed to the state
                        // callback, and the plugin's own lists are used.
                        stateCallback.onVoicesPending(onlineNames, onlineIds);
                        cachedNames = null;
                    }
                } else {
                    cachedNames = null;
                }
                if (cachedIds != null && cachedNames != null && cachedIds.length == cachedNames.length) {
                    onlineVoiceIds = cachedIds;
                    onlineVoiceNames = cachedNames;
                } else {
                    onlineVoiceIds = onlineIds;
                    onlineVoiceNames = onlineNames;
                }
                // Streaming is available when any local id starts with one of the two streaming
                // voice prefixes.
                boolean hasStreamingVoice = false;
                for (String id : localIds) {
                    if (id.startsWith("LOCAL_BV701_streaming") || id.startsWith("LOCAL_BV001_streaming")) {
                        hasStreamingVoice = true;
                        break;
                    }
                }
                refreshVoiceLists(hasStreamingVoice);
                applyStreamingVoiceIfNeeded(hasStreamingVoice);
                refreshOnlineModeFlag();
                initDone = true;
                notifyReservoirDialog("tts_init", false);
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The player may have been stopped between init and this post; that case
                        // gets a failure toast.
                        if (ttsPlayer == null) {
                            APP.showToast(R.string.tts_tip_init_tts_fail);
                            APP.hideProgressDialog();
                            return;
                        }
                        int netType = Device.getNetType();
                        // An online-only plugin without network cannot play, so it is stopped
                        // without recording the stop.
                        if (onlineMode && netType == -1) {
                            APP.showToast("离线语音升级中，请联网使用在线语音");
                            stopPlayerInternal(BID.TTSStopBy.notRecord, 2);
                            return;
                        }
                        TaskMgr.getInstance().addFeatureTask(10);
                        Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
                        // Voices are validated before the mode is read, so the placeholder
                        // replaces any id the plugin no longer offers.
                        validateVoices(localIds, onlineIds, readConfig);
                        if (onlineMode) {
                            readConfig.mTTSMode = 1;
                            ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(1);
                            if (stateCallback != null) {
                                stateCallback.onModeChanged(1);
                            }
                        }
                        ensureDurationTask();
                        setDurationTaskRunning(true);
                        if (stateCallback != null) {
                            stateCallback.onReady();
                        }
                        if (ttsSession.ttsData.entryCallback != null) {
                            ttsSession.ttsData.entryCallback.onReady();
                        }
                        for (TtsCallback ttsCallback : ttsSession.ttsData.getCallbacks()) {
                            if (ttsCallback != null) {
                                ttsCallback.onReady();
                            }
                        }
                        MediaPlayManager.getInstance().stopPlay();
                        PluginRely.startService(1, context, null,
                                "com.torbedor.ireader.subscribe.clearnotification");
                        int mode = readConfig.mTTSMode;
                        // Online mode without network falls back to local mode and the local
                        // voice, then follows the same start sequence as the branch below.
                        if (mode == 1 && netType == -1) {
                            setModeToLocal();
                            if (stateCallback != null) {
                                stateCallback.onModeChanged(0);
                            }
                            setTtsMode(0);
                            setSpeed(readConfig.mTTSSpeed);
                            setVoice(readConfig.mTTSVoiceL);
                            setVolume(100);
                            if (ttsPlayer != null) {
                                ttsPlayer.play();
                            }
                            try {
                                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
                            } catch (Exception e) {
                            }
                            audioManager.requestAudioFocus(TtsManager.this,
                                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            showNotification();
                            // A missing local voice name is filled from the name at the matching
                            // index, e.g. voice id at index 2 takes localVoiceNames[2].
                            if (TextUtils.isEmpty(readConfig.mTTSNameL)) {
                                for (int i = 0; i < localVoiceIds.length; i++) {
                                    if (localVoiceIds[i].equals(readConfig.mTTSVoiceL)) {
                                        readConfig.changeTTSVoiceNameLocalTo(readConfig.mTTSNameL = localVoiceNames[i]);
                                        return;
                                    }
                                }
                            }
                        } else {
                            String voice = mode == 0 ? readConfig.mTTSVoiceL : readConfig.mTTSVoiceO;
                            String voiceName = mode == 0 ? readConfig.mTTSNameL : readConfig.mTTSNameO;
                            setTtsMode(mode);
                            setSpeed(readConfig.mTTSSpeed);
                            setVoice(voice);
                            setVolume(100);
                            if (ttsPlayer != null) {
                                ttsPlayer.play();
                            }
                            try {
                                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
                            } catch (Exception e) {
                                LOG.e(e);
                            }
                            audioManager.requestAudioFocus(TtsManager.this,
                                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            showNotification();
                            if (TextUtils.isEmpty(voiceName)) {
                                // The name list is chosen by the config's current mode, so a
                                // missing name is filled from the same mode's voice list.
                                String[] ids = readConfig.mTTSMode == 0 ? localVoiceIds : onlineVoiceIds;
                                for (int i = 0; i < ids.length; i++) {
                                    if (ids[i].equals(voice)) {
                                        if (readConfig.mTTSMode == 0) {
                                            readConfig.changeTTSVoiceNameLocalTo(readConfig.mTTSNameL = localVoiceNames[i]);
                                            return;
                                        }
                                        readConfig.changeTTSVoiceNameOnlineTo(readConfig.mTTSNameO = onlineVoiceNames[i]);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (ttsPlayer != null) {
                stopPlayerInternal(BID.TTSStopBy.notRecord, 2);
                APP.showToast(R.string.tts_tip_init_tts_fail);
            }
            APP.hideProgressDialog();
        }

        private int toPayloadStatus(TTSStatus status) {
            // Only Play maps to 3; every other status, including null, maps to 0.
            if (status != null && status.equals(TTSStatus.Play)) {
                return 3;
            }
            return 0;
        }

        private void syncPositionToCatalog() {
            // Moves the stored position to the start of the target catalog entry, then syncs
            // progress.
            if (engine != null && sessionState != null) {
                String position = engine.createPositionByCatalog(sessionState.getTargetCatalogIndex(), false);
                sessionState.setPosition(position);
                TtsEntryUtils.syncCurrentProgress(true);
            }
        }

        public void showUseUpTip() {
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The use-up tip is skipped if it is already the segment being played.
                    // Otherwise the start position is rewound, queued content is cancelled
                    // audibly, and the tip is pushed and played.
                    LOG.D(LOG_TAG, "isFreeTTSTimeUseUpTip(mPrettsContent):" + isUseUpTipContent(prePlayContent));
                    if (ttsPlayer == null) {
                        return;
                    }
                    if (isUseUpTipContent(prePlayContent) && lastStatus == TTSStatus.Play) {
                        return;
                    }
                    seekToSavedPosition();
                    cancelPlayback(false);
                    ttsPlayer.pushContent(createUseUpContent());
                    if (ttsPlayer != null) {
                        ttsPlayer.play();
                    }
                }
            });
        }

        public void speakWithIdInner(String position, String tag) {
            requestSpeak(position, false, tag);
        }

        public void speakTextInner(String position) {
            // Only this entry point snaps the position to the start of the containing segment.
            speakFrom(position, true);
        }

        public void speakFrom(String position, boolean adjustToContent) {
            requestSpeak(position, adjustToContent, "");
        }

        public void speakAt(String position) {
            speakWithIdInner(position, "");
        }

        public void onNotEnoughTipComplete() {
            // After the not-enough tip finishes, the reminder is disabled and the shown count
            // grows by one toward the bundle limit.
            AudioRecoverUtils.setCanShowRemindGetTTSDurationTip(false);
            saveDurationTipCount();
        }

        /**
         * Computes chapter listening progress from a cache of neighbouring segments keyed by the
         * hash of each segment start. Each entry stores the segment and the character count before
         * it. On a cache miss the cache is rebuilt from one unit before and one unit after the
         * position.
         */
        public void updateHighlight(String position, float progress) {
            if (position == null) {
                return;
            }
            int hashCode = position.hashCode();
            TtsBookData bookData = ttsSession.ttsData;
            TtsBookData.ProgressCache cache = bookData.progressCache;
            boolean useLastEntry;
            boolean rebuilt;
            if (cache != null && cache.entries.containsKey(hashCode)) {
                useLastEntry = false;
                rebuilt = false;
            } else {
                // The old cache is dropped before reloading. If loading yields nothing, the cache
                // stays null.
                bookData.progressCache = null;
                JNIPositionContent[] nextContents = ttsSession.engine.loadContent(position,
                        LoadDirction.next_here, 1, null);
                JNIPositionContent[] contents = TtsUtils.concatArrays(ttsSession.engine.loadContent(position,
                        LoadDirction.pre, 1, null), nextContents);
                if (contents == null) {
                    return;
                }
                bookData.progressCache = bookData.new ProgressCache();
                bookData.progressCache.entries = new LinkedHashMap<>(contents.length);
                bookData.progressCache.totalChars = 0;
                for (JNIPositionContent content : contents) {
                    bookData.progressCache.entries.put(content.posStart.hashCode(),
                            Pair.create(content, bookData.progressCache.totalChars));
                    bookData.progressCache.totalChars += content.content.length();
                }
                TtsBookData.ProgressCache newCache = bookData.progressCache;
                newCache.totalDuration = TtsUtils.toDurationMillis(newCache.totalChars);
                // When nothing follows, progress is pinned to the end of the last cached segment.
                // Otherwise the first following segment's start becomes the lookup key.
                if (nextContents == null) {
                    useLastEntry = true;
                } else {
                    hashCode = nextContents[0].posStart.hashCode();
                    useLastEntry = false;
                }
                rebuilt = true;
            }
            if (useLastEntry && bookData.progressCache.entries.size() > 0) {
                Map.Entry entry = TtsUtils.getLastEntry(bookData.progressCache.entries);
                if (entry != null) {
                    hashCode = (Integer) entry.getKey();
                    progress = 1.0F;
                }
            }
            TtsBookData.ProgressCache current = bookData.progressCache;
            if (current != null && current.entries.containsKey(hashCode)) {
                if (current.totalDuration != 0) {
                    // The offset is progress times segment length, clamped to 0..length. Example:
                    // segment lengths 40 then 60, position on the second at progress 0.5: offset
                    // 30, readChars 70 of 100 totalChars; percent is the ratio of their converted
                    // durations.
                    int offset = Math.min(Math.max(0,
                            Math.round(progress
                                    * ((JNIPositionContent) current.entries.get(hashCode).first).content.length())),
                            ((JNIPositionContent) bookData.progressCache.entries.get(hashCode).first).content.length());
                    current = bookData.progressCache;
                    current.readChars = offset + current.entries.get(hashCode).second.intValue();
                    current.readDuration = TtsUtils.toDurationMillis(current.readChars);
                    float percent = current.readDuration * 100.0F / current.totalDuration;
                    if (listeners != null) {
                        for (ProgressListener listener : listeners.values()) {
                            TtsBookData.ProgressCache latest = bookData.progressCache;
                            listener.onProgress(percent, latest.readDuration, latest.totalDuration, rebuilt);
                        }
                    }
                    FloatViewManager.getInstance().setProgress(percent);
                    if (TtsEntryUtils.ttsEnabled) {
                        TtsBookData.ProgressCache latest = bookData.progressCache;
                        // When TtsEntryUtils.ttsEnabled is set and the cached range is fully read,
                        // playback stops and the timer choice resets. If no next chapter exists,
                        // the fragment waits for a jump, or the session is released when the
                        // fragment is closed.
                        if (latest.readDuration >= latest.totalDuration) {
                            if (stateCallback != null) {
                                stateCallback.onStateChanged(0);
                            }
                            TtsEntryUtils.stopBy(BID.TTSStopBy.statusbar);
                            PluginRely.setTimeSelectIndex(0);
                            TtsEntryUtils.ttsEnabled = false;
                            boolean hasNextChap;
                            if (engine != null) {
                                hasNextChap = engine.hasNextChap();
                            } else {
                                hasNextChap = true;
                            }
                            TTSPlayerFragment fragment = TTSPlayerFragment.currentInstance;
                            if (fragment != null) {
                                fragment.resetTimingAlarm();
                                if (!hasNextChap) {
                                    needChapterJump = true;
                                }
                            } else if (!hasNextChap) {
                                TtsEntryUtils.releaseAndClear();
                            }
                        }
                    }
                }
            }
        }

        public void requestSpeak(final String position, final boolean adjustToContent, final String tag) {
            // Temporary duration is granted before the jump, so the duration check in the load
            // callback sees it.
            PluginRely.tryAddGiveTempTTSDuration(new Runnable() {
                @Override
                public void run() {
                    gotoPosition(position, adjustToContent, tag);
                }
            });
        }

        public LoadCallback createGotoCallback() {
            return new LoadCallback() {
                @Override
                public void onLoaded(JNIPositionContent[] contents, String tag) {
                    // Empty conversions count as a load error. On success, queued audio is
                    // cancelled silently, then either the saved position is restored with the
                    // out-of-time dialog, or the segments are pushed and played with the tag's
                    // permission.
                    if (contents != null && ttsPlayer != null) {
                        List<TTSContent> list = toTtsContents(contents);
                        if (list.isEmpty()) {
                            onLoadError(0, "", null);
                            return;
                        }
                        APP.hideProgressDialog();
                        if (ttsPlayer != null) {
                            cancelPlayback(true);
                            boolean hasDuration = hasRemainingDuration();
                            boolean ignoreFreeDialog = isSeekAllowed(tag);
                            LOG.D(LOG_TAG, "ignoreFreeDialog:" + ignoreFreeDialog);
                            if (!hasDuration && !ignoreFreeDialog) {
                                seekToSavedPosition();
                                showNoFreeDurationDialog();
                            } else {
                                ttsPlayer.pushContent(list);
                                requestAudioFocus();
                                playIfAllowed(tag);
                            }
                            if (hasDuration && stateCallback != null) {
                                stateCallback.onStateChanged(3);
                            }
                        }
                        return;
                    }
                    onLoadError(0, "", null);
                }

                @Override
                public void onChapterLocked(int chapter, int reason) {
                    // A locked chapter pauses, rewinds the start position to the saved one and
                    // notifies state 4.
                    pausePlayback();
                    seekToSavedPosition();
                    PlayerController2.getInstance().notifyState(4, true);
                }

                @Override
                public void onLoadError(int code, String message, Object data) {
                    // Silent errors skip the toast. Every error stops playback and syncs progress.
                    // Code 510 also marks the chapter unavailable and either releases the session
                    // or waits for a jump, depending on whether the fragment is open.
                    if (code != LoadCallback.CODE_SILENT) {
                        if (message != null && message.length() > 0) {
                            APP.showToast(message);
                        } else {
                            PluginRely.showToast(R.string.str_tts_failed);
                        }
                    }
                    stopPlayback(BID.TTSStopBy.notRecord, true, 2);
                    TtsEntryUtils.syncCurrentProgress(false);
                    if (code == 510) {
                        PlayerController2.getInstance().notifyState(5, true);
                        if (stateCallback != null) {
                            stateCallback.onChapterUnavailable();
                        }
                        if (TTSPlayerFragment.currentInstance == null) {
                            TtsEntryUtils.releaseAndClear();
                        } else {
                            needChapterJump = true;
                        }
                    }
                }

                @Override
                public void onInterrupted() {
                    pausePlayback();
                    if (stateCallback != null) {
                        stateCallback.onStateChanged(1);
                    }
                }
            };
        }

        public void showNotEnoughTip() {
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Like showUseUpTip, but the current content is cancelled silently and there
                    // is no check whether the tip is already playing.
                    if (ttsPlayer == null) {
                        return;
                    }
                    seekToSavedPosition();
                    cancelPlayback(true);
                    ttsPlayer.pushContent(createNotEnoughContent());
                    if (ttsPlayer != null) {
                        ttsPlayer.play();
                    }
                }
            });
        }

        public void gotoPosition(String position, boolean adjustToContent, String tag) {
            // Nothing happens before the plugin has loaded once or without an engine. With no
            // player, the position is stored and the plugin is loaded, so init later starts from
            // it.
            if (isPluginLoaded() && engine != null) {
                if (stateCallback != null) {
                    stateCallback.onStateChanged(1);
                }
                if (ttsPlayer == null) {
                    sessionState.setStartPos(position);
                    ensurePluginLoaded(null);
                    return;
                }
                LoadCallback callback = createGotoCallback();
                if (adjustToContent) {
                    ZLError error = new ZLError();
                    JNIPositionContent[] ttsContent = engine.getTTSContent(position, error);
                    if (ttsContent != null && ttsContent.length > 0) {
                        position = ttsContent[0].posStart;
                    }
                }
                // Only a non-null synchronous result is passed to callback.onLoaded here. On null
                // the method returns, and delivery, if any, is left to the loader, which also
                // received the callback.
                JNIPositionContent[] contents = ttsSession.engine.loadContent(position,
                        LoadDirction.next_here, 2, callback);
                if (contents == null) {
                    return;
                }
                for (JNIPositionContent content : contents) {
                    LOG.E(LOG_TAG, String.format("goToPosition::%s", content.content));
                }
                callback.onLoaded(contents, tag);
            }
        }

        /**
         * Callback for loads triggered by onNeedMoreContent. It plays through play() without a
         * tag, moves the position to the target catalog on error 510, and only cancels on
         * interruption.
         */
        public LoadCallback createLoadMoreCallback() {
            return new LoadCallback() {
                @Override
                public void onLoaded(JNIPositionContent[] contents, String tag) {
                    if (contents == null) {
                        return;
                    }
                    List<TTSContent> list = toTtsContents(contents);
                    if (list.isEmpty()) {
                        return;
                    }
                    APP.hideProgressDialog();
                    if (ttsPlayer != null) {
                        cancelPlayback(true);
                        ttsPlayer.pushContent(list);
                        requestAudioFocus();
                        play();
                    }
                }

                @Override
                public void onChapterLocked(int chapter, int reason) {
                    pausePlayback();
                    seekToSavedPosition();
                    PlayerController2.getInstance().notifyState(4, true);
                }

                @Override
                public void onLoadError(int code, String message, Object data) {
                    if (code != LoadCallback.CODE_SILENT) {
                        if (message != null && message.length() > 0) {
                            APP.showToast(message);
                        } else {
                            PluginRely.showToast(R.string.str_tts_failed);
                        }
                    }
                    stopPlayback(BID.TTSStopBy.notRecord, true, 2);
                    TtsEntryUtils.syncCurrentProgress(false);
                    if (code == 510) {
                        syncPositionToCatalog();
                        PlayerController2.getInstance().notifyState(5, true);
                        if (stateCallback != null) {
                            stateCallback.onChapterUnavailable();
                        }
                        if (TTSPlayerFragment.currentInstance == null) {
                            TtsEntryUtils.releaseAndClear();
                        } else {
                            needChapterJump = true;
                        }
                    }
                }

                @Override
                public void onInterrupted() {
                    cancelPlayback(true);
                }
            };
        }

        @Override
        public void onContentChange(final TTSContent content) {
            if (content != null && engine != null) {
                // The same segment object reported again is ignored. Tip segments only update
                // prePlayContent, so position, progress and highlight skip them.
                if (content != prePlayContent) {
                    if (isTipContent(content)) {
                        prePlayContent = content;
                        return;
                    }
                    TtsEntryUtils.updatePosition(((TTSPosition) content.mPos).positionStart);
                    onSpeakProgress(content, 0.0F);
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TTSPosition pos = (TTSPosition) content.mPos;
                            TtsCallback entryCallback = sessionState.entryCallback;
                            if (entryCallback != null) {
                                String start = pos.positionStart;
                                // Page state 2 from the entry callback marks this segment as
                                // crossing a page; onSpeakProgress later checks the flag.
                                pos.acrossPage = entryCallback.checkPageState(start, pos.positionEnd, start) == 2;
                            }
                            TtsCallback highlightCallback = sessionState.entryCallback;
                            if (highlightCallback != null) {
                                highlightCallback.highlight(pos.positionStart, pos.positionEnd, true);
                            }
                            TtsBookData data = sessionState;
                            data.highlightStart = pos.positionStart;
                            data.highlightEnd = pos.positionEnd;
                        }
                    });
                }
                prePlayContent = content;
            }
        }

        @Override
        public void onContentComplete(TTSContent content) {
            hasRemainingDuration();
            isUseUpTipContent(content);
            shouldShowDurationTip();
            // Of the checks here, only the not-enough tip completion has an effect.
            if (isNotEnoughTipContent(content)) {
                onNotEnoughTipComplete();
            }
        }

        @Override
        public void onError(ErrorCode code) {
            APP.showToast("error:" + code.name());
        }

        @Override
        public void onInitComplete(final boolean success, final int flags, final String[] localIds,
                                   final String[] localNames, final String[] onlineIds, final String[] onlineNames) {
            // Init handling waits for the temporary-duration grant, so the first playback sees any
            // granted time.
            tryGrantTempDuration(new Runnable() {
                @Override
                public void run() {
                    handleInitComplete(success, flags, localIds, localNames, onlineIds, onlineNames);
                }
            });
        }

        @Override
        public void onNeedMoreContent(final LoadDirction direction, final TTSContent content) {
            // Decision order: no duration (use-up tip, daily-give dialog or out-of-time dialog,
            // unless the segment has the ignore id), then the duration tip, then a coin tip, and
            // only then a real content load.
            final boolean ignoreCancel = isIgnoreCancelContent(content);
            boolean hasDuration = hasRemainingDuration();
            boolean useUp = isUseUpTipContent(content);
            boolean showDurationTip = shouldShowDurationTip();
            isNotEnoughTipContent(content);
            if (!hasDuration) {
                if (!ignoreCancel) {
                    // While the use-up tip itself is ending, queued audio is cancelled and only
                    // the dialog is shown. Otherwise a daily grant is offered first if available,
                    // and the tip and dialog follow it.
                    if (!useUp) {
                        if (PrivilegeManager.getInstance().canGiveDailyDuration()) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("TTS_免费时长", "onNeedMoreContent触发 尝试弹出每日赠送弹窗");
                            }
                            cancelPlayback(false);
                            SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_new_user_first", -1L);
                            PrivilegeManager.getInstance().showDailyGiveDialog(null, new Runnable() {
                                @Override
                                public void run() {
                                    if (PluginRely.isDebuggable()) {
                                        LOG.D("TTS_免费时长", "onNeedMoreContent尝试弹出每日赠送弹窗");
                                    }
                                    showUseUpTip();
                                    showNoFreeDurationDialog();
                                }
                            });
                            return;
                        }
                        showUseUpTip();
                        showNoFreeDurationDialog();
                    } else {
                        cancelPlayback(false);
                        showNoFreeDurationDialog();
                    }
                }
                return;
            }
            if (showDurationTip) {
                if (!ignoreCancel) {
                    // The not-enough tip is queued after saving the resume position. Segments with
                    // the ignore id get no tip.
                    seekToContentPosition(content, direction);
                    ttsPlayer.pushContent(createNotEnoughContent());
                }
                return;
            }
            if (tryPlayCoinTip(content, direction)) {
                return;
            }
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (engine != null && ttsPlayer != null) {
                        LoadDirction loadDirection;
                        if (content == null) {
                            loadDirection = LoadDirction.next_here;
                        } else {
                            loadDirection = direction;
                        }
                        String position;
                        // Real segments continue from their start when reading backwards, or from
                        // their end with direction next. Tip segments and a null content resume
                        // from the start position saved before the tip was queued.
                        if (content != null && !isTipContent(content)) {
                            if (loadDirection == LoadDirction.pre) {
                                if (ignoreCancel && TtsEntryUtils.ttsEnabled) {
                                    return;
                                }
                                position = ((TTSPosition) content.mPos).positionStart;
                            } else {
                                if (ignoreCancel && TtsEntryUtils.ttsEnabled) {
                                    return;
                                }
                                position = ((TTSPosition) content.mPos).positionEnd;
                                loadDirection = LoadDirction.next;
                            }
                        } else {
                            position = sessionState.getStartPos();
                        }
                        // Segments with the ignore id are loaded without a callback. A successful
                        // push invalidates the progress cache. An empty position pauses the
                        // player.
                        if (position != null && !position.isEmpty()) {
                            boolean withCallback = !(content != null && "IGNORE_TTS_CANCEL".equals(content.mId));
                            JNIPositionContent[] contents = contentLoader.loadContent(position, loadDirection, 2,
                                    withCallback ? createLoadMoreCallback() : null);
                            if (contents != null) {
                                List<TTSContent> list = toTtsContents(contents);
                                if (!list.isEmpty()) {
                                    if (ttsPlayer == null) {
                                        return;
                                    }
                                    ttsPlayer.pushContent(list);
                                    sessionState.progressCache = null;
                                }
                            }
                            return;
                        }
                        if (ttsPlayer == null) {
                            return;
                        }
                        ttsPlayer.pause();
                        reportPauseOrStop("pause: onNeedMoreContent");
                    }
                }
            });
        }

        @Override
        public void onSpeakProgress(final TTSContent content, final float progress) {
            if (content != null && content.mContent != null) {
                // Tip segments produce no progress, so the reading position stays on the book text
                // during tips.
                if (isTipContent(content)) {
                    return;
                }
                Math.min(Math.max(0, Math.round(content.mContent.length() * progress)),
                        content.mContent.length() - 1);
                // The entry position is updated once per new segment, before the Play check, so a
                // paused player still records it.
                if (lastProgressContent != content) {
                    TtsEntryUtils.updatePosition(((TTSPosition) content.mPos).positionStart);
                    lastProgressContent = content;
                }
                if (lastStatus != TTSStatus.Play) {
                    return;
                }
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (content == null) {
                            return;
                        }
                        if (lastStatus != TTSStatus.Play) {
                            return;
                        }
                        int round = Math.round(progress * content.mContent.length());
                        // The character offset is clamped to the last character: length 50 at
                        // progress 1.0 rounds to 50 and becomes 49.
                        int offset = Math.min(Math.max(0, round), content.mContent.length() - 1);
                        String position = engine.convertPosition(((TTSPosition) content.mPos).positionStart,
                                offset);
                        if (position != null && !position.isEmpty()) {
                            int chapterIndex = engine.getPositionChapterIndex(position);
                            int catalogIndex = engine.getPositionCatalogIndex(position);
                            boolean catalogChanged = catalogIndex != sessionState.getCurtCatalogIndex();
                            boolean chapterChanged = chapterIndex != sessionState.getCurtChapterIndex();
                            sessionState.updatePosition(position, chapterIndex, catalogIndex);
                            sessionState.setSpeakProgress(((TTSPosition) content.mPos).positionStart, progress);
                            // A change of catalog entry reports the listen time for the previous
                            // chapter, except when moving into index 0.
                            if (catalogIndex != 0 && catalogChanged && book != null) {
                                long currentTimeMillis = System.currentTimeMillis();
                                String bookId = "" + book.mBookID;
                                ListenTimeTracker.reportListen(currentTimeMillis, "tts", bookId, book.mName,
                                        getCurrentChapterId());
                            }
                            // A new catalog entry moves the engine, syncs progress, notifies
                            // listeners, adds the chapter to the duration task and refreshes the
                            // notification. A chapter change inside the same catalog entry only
                            // moves the engine.
                            if (catalogChanged) {
                                ListenTimeTracker.chapterId = getCurrentChapterId();
                                engine.onGotoPosition(position);
                                TtsEntryUtils.syncCurrentProgress(true);
                                if (listeners != null) {
                                    for (ProgressListener listener : listeners.values()) {
                                        listener.onCatalogChanged(catalogIndex);
                                    }
                                }
                                if (readDurationTask != null) {
                                    readDurationTask.addChapterId(String.valueOf(catalogIndex + 1));
                                }
                                showNotification();
                                ttsSession.engine.onChapterChanged(catalogIndex);
                            } else if (chapterChanged) {
                                engine.onGotoPosition(position);
                            }
                            TTSPosition pos = (TTSPosition) content.mPos;
                            updateHighlight(pos.positionStart, progress);
                            TtsCallback entryCallback = sessionState.entryCallback;
                            // For a segment crossing a page, page state 3 is checked until it is
                            // found once, so the page turn is requested a single time.
                            if (entryCallback != null && pos.acrossPage && !pos.hasAcrossPage) {
                                pos.hasAcrossPage = entryCallback.checkPageState(pos.positionStart, pos.positionEnd,
                                        position) == 3;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onStatusChange(final TTSStatus status) {
            // Play is dispatched only after the temporary-duration grant, so tasks start with the
            // updated time. Other statuses are dispatched at once.
            if (status == TTSStatus.Play) {
                tryGrantTempDuration(new Runnable() {
                    @Override
                    public void run() {
                        dispatchStatus(status);
                    }
                });
            } else {
                dispatchStatus(status);
            }
        }
    }
}
