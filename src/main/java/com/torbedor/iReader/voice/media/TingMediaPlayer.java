/*
 * Wraps an AacPlayer so the reader can play remote, key-protected or local audio, and maps the
 * player's callbacks onto a PlayerCallback. Each load posts to the main thread and swaps in a
 * fresh AacPlayer. When a pause delay is set, the old player is parked in mModelRemovedList, where
 * it can finish a delayed stop, and it is released once the new player is prepared. Play mode 2,
 * used for local files, is handled apart from the others: its status is always forced to 0, and
 * its errors, download and progress events are not reported. Status, idle and mSourceFrozen are
 * shared between the public calls and the posted callbacks.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.dj.cihuai.R;
import com.torbedor.aac.player.AacError;
import com.torbedor.aac.player.AacPlayer;
import com.torbedor.aac.player.AudioTrack;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.iReader.voice.exception.MediaException;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TingMediaPlayer implements IFocusPlayer {
    private static final String TAG = "TingMediaPlayer";

    private String localPath;
    private String remoteUrl;
    /**
     * Status code reported to the callback: 0 idle, 1 buffering, 3 playing, 4 paused.
     */
    private int status = 0;
    /**
     * Mode of the last load() call: 2 from playLocal, 1 from playUrl, 0 from the keyed calls. It
     * decides which callbacks are reported.
     */
    private int playMode;
    /**
     * Retired players kept so a delayed stop can finish. Entries are added and removed on the main
     * thread.
     */
    private ArrayList<AacPlayer> mModelRemovedList = new ArrayList<>();
    private float speed = 1.0f;
    private float progress;
    private int pauseDelay;
    /**
     * True while a local clip started by playLocal is pending. It is volatile because the
     * completion listener writes it and posted runnables read it.
     */
    private volatile boolean mSourceFrozen;
    private AacPlayer player;
    private PowerManager.WakeLock wakeLock;
    private PlayerCallback callback;
    private Handler handler;
    private AudioFocusManager audioFocusManager;
    private boolean idle = true;//闲置的，没有在播放书籍播放
    /**
     * Value handed to onCompletion when a mode 2 clip ends.
     */
    private boolean autoNext;


    public TingMediaPlayer(PlayerCallback listener) {
        this.callback = listener;
        // Main-thread handler that runs the list cleanup and completion work posted from player
        // callbacks.
        this.handler = new Handler(Looper.getMainLooper());
        this.audioFocusManager = new AudioFocusManager(this);
        // playMode is still 0 here, so the first player is created in mode 0.
        initPlayer(this.playMode);

    }

    /**
     * Once prepared, every parked player is released on the main thread, then the duration is
     * reported and the status becomes playing.
     */
    private AacPlayer.OnPreparedListener preparedListener = new AacPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(AacPlayer mp) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    releaseDelayedPlayers(true);
                }
            });
            callback.onDurationChanged(mp.getDuration());
            setStatus(3);
        }
    };

    private AacPlayer.OnErrorListener errorListener = new AacPlayer.OnErrorListener() {
        @Override
        public void onError(AacPlayer mp, AacError error) {
            // Errors from local mode 2 playback are dropped. Other errors set status to 0 directly
            // and pass a typed exception to the callback.
            if (playMode != 2) {
                status = 0;
                Exception exception;
                // Connection and interruption errors become NetworkErrorException. Bad data, token
                // problems and unknown types become DrmException. Read cancel, missing file and
                // init failure become MediaException.
                switch (error.mErrorType) {
                    case READ_AT_CANCEL:
                        exception = new MediaException(APP.getString(R.string.online_net_error_tip), error);
                        break;
                    case FILE_NOT_FOUND:
                        exception = new MediaException(APP.getString(R.string.online_net_error_tip), error);
                        break;
                    case PLAYER_INIT_FAIL:
                        exception = new MediaException("初始化播放器失败", error);
                        break;

                    case DATA_BAD:// 数据已坏
                        exception = new DrmException("音频文件已损坏", error);
                        break;
                    case DRM_INVALID:
                        exception = new DrmException("token内容有问题", error);
                        break;
                    case NET_CONNECT_FAIL:// 网络连接失败
                        exception = new NetworkErrorException(APP.getString(R.string.online_net_error_tip));
                        break;
                    case NET_INTERRUPTION:// 网络中断
                        exception = new NetworkErrorException(APP.getString(R.string.online_net_error_tip));
                        break;

                    default:
                        exception = new DrmException("未知错误", error);
                }
                callback.onError(exception);
            }
        }
    };

    private AacPlayer.OnCompletionListener completionListener = new AacPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(AacPlayer mp) {
            // Uses the finishing player's own mode, falling back to the field when mp is null.
            int pMode = mp != null ? mp.getPlayMode() : playMode;
            if (pMode == 2) {
                // Clearing the flag lets later completions allow auto-advance again.
                mSourceFrozen = false;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Stops the newest parked mode 2 player, if any, before reporting
                        // completion.
                        AacPlayer player = findDelayedPlayer();
                        if (player != null) {
                            player.stopDelay();
                        }
                        callback.onCompletion(autoNext);
                    }
                });
            } else {
                // Idle and status 0 are set at once, while the callback waits for the main thread.
                idle = true;
                status = 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This player is still the field, since the local of the same name is
                        // declared on the next line. Advancing is allowed only when no local clip
                        // is pending and the current player is not in mode 2.
                        boolean canPlayNext = !mSourceFrozen && player.getPlayMode() != 2;
                        AacPlayer player = findDelayedPlayer();
                        if (player != null) {
                            player.stopDelay();
                        }
                        callback.onCompletion(canPlayNext);
                    }
                });

            }
        }
    };

    private AacPlayer.NetworkListener networkListener = new AacPlayer.NetworkListener() {

        @Override
        public void onPlayerStopWaitDownloadData(AacPlayer mp) {
        }

        @Override
        public void onPlayerStartWaitDownloadData(AacPlayer mp) {
        }

        @Override
        public void onPlayerDownloadingData(AacPlayer mp, int downloadedLength, int totalLength) {
            if (playMode != 2) {
                // Whole-number percent, for example 512 of 2048 bytes gives 25.
                int percent = downloadedLength * 100 / totalLength;
                callback.onPlayStateChanged(percent);
            }
        }

        @Override
        public void onPlayerDownloadSpeedChange(AacPlayer mp, int kBytesSec) {
        }

    };

    private AacPlayer.OnProgressListener progressListener = new AacPlayer.OnProgressListener() {

        @Override
        public void onPlayPositionChange(AacPlayer mp, int currentPosition) {
            LOG.I(TAG, "onPlayPositionChange:+" + currentPosition);
            if (playMode != 2) {
                int duration = mp.getDuration();
                // Fraction from 0 to 1, for example 30000 of 120000 ms gives 0.25 and reports 25.
                // A zero duration reports 0.
                progress = duration == 0 ? 0 : currentPosition * 1.0f / duration;
                callback.onProgress((int) (progress * 100), currentPosition, duration);
            }
        }
    };

    private AacPlayer.OnloadingListener loadingListener = new AacPlayer.OnloadingListener() {

        @Override
        public void onloading() {
        }
    };


    private void setStatus(int status) {
        // A current player in mode 2 always reports status 0, whatever status was asked for.
        if (player.getPlayMode() == 2) {
            status = 0;
        }
        this.status = status;
        if (callback != null) {
            callback.onBufferingUpdate(status);
        }
    }

    private void initPlayer(int mode) {
        // Replaces the field with a new player that gets all listeners and the stored pause delay.
        // Speed is forced to 1.0 when the stored playMode is 2.
        player = new AacPlayer();
        player.setContext(IreaderApplication.getInstance());
        player.setOnPreparedListener(preparedListener);
        player.setNetWorkListener(networkListener);
        player.setOnCompletionListener(completionListener);
        player.setOnProgressListener(progressListener);
        player.setOnErrorListener(errorListener);
        player.setPlayMode(mode);
        player.setSpeed(playMode == 2 ? 1.0f : speed);
        player.setPauseDelay(pauseDelay);
        player.setOnLoadingListener(loadingListener);
    }

    /**
     * Scans from the newest entry and returns the most recent parked mode 2 player, or null.
     */
    private AacPlayer findDelayedPlayer() {
        int index = mModelRemovedList.size() - 1;
        while (index >= 0) {
            AacPlayer player = mModelRemovedList.get(index);
            if (player.getPlayMode() == 2)
                return player;
            index--;
        }
        return null;
    }

    @Override
    public void pause() {
        player.pauseDelay();
        setStatus(4);
        // Unless the player reports play state 3 or 7, pause falls through to stop(), which resets
        // status from 4 to 0 and marks the player idle.
        if (player.getPlayState()!=3 &&
                player.getPlayState()!=7)
        {
            stop();
        }
    }

    public void reset() {
        setStatus(0);
    }

    public void playUrl(String url, float seekPosition) {
        load(url, null, seekPosition, 1, true);
    }

    public void seekBy(int msec) {
        player.seekBy(msec);
    }

    /**
     * 设置当前音频文件进入闲置状态
     *
     */
    public void setCanResume(boolean canBeResume) {
        // Idle is false only when resuming is allowed, the current player is in mode 2, and its
        // play state is neither 4 nor 5.
        this.idle = !canBeResume || !(getPlayMode() == 2
                && player.getPlayState() != 4 && player.getPlayState() != 5);
    }

    public void setPauseDelay(int delay) {
        // Stored so players created by later loads get the same delay.
        this.pauseDelay = delay;
        player.setPauseDelay(delay);
    }

    /**
     * Detaches five listeners from the current player. load() calls this on a player being retired
     * so its events no longer reach this object.
     */
    public void clearListeners() {
        player.setOnPreparedListener(null);
        player.setNetWorkListener(null);
        player.setOnProgressListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
    }

    /**
     * Reaches the player's private mAudioTrack by reflection. If the field is missing or not an
     * AudioTrack, the volume is left as it was, and any failure is only logged.
     */
    public void setVolume2(float volume) {
        // 通过反射设置mAudioTrack对象的Volume
        try {
            Field field = AacPlayer.class.getDeclaredField("mAudioTrack");
            field.setAccessible(true);
            Object value = field.get(player);
            if (value instanceof AudioTrack) {
                AudioTrack track = (AudioTrack) value;
                track.setVolume(volume);
            }
            field.setAccessible(false);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    public void seekTo(float msec) {
        seekAndPlay(msec, "");
    }

    /**
     * 设置倍速
     */
    public void setSpeed(float v) {
        // The stored speed is reused by initPlayer for later non-local players.
        player.setSpeed(speed = v);
    }

    public void load(final String url, final String keyBASE64, final float seekPosition, final int playMode, final boolean delay) {
        this.playMode = playMode;
        // All source switching runs on the main thread, so the list and player swap happen in the
        // same thread as the posted callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (url == null) {
                    return;
                }
                if (url.contains("http://")) {
                    remoteUrl = url;
                    localPath = null;
                } else {
                    remoteUrl = null;
                    localPath = url;
                }

                // With no pause delay, the old player is stopped in place: a delayed stop for a
                // delayed mode 2 load, otherwise an immediate stop.
                if (pauseDelay == 0) {
                    player.setNextPlayMode(playMode);
                    if (delay && playMode == 2) {
                        player.stopDelay();
                    } else {
                        player.stop();
                    }
                } else {
                    // With a pause delay, parked non-local players are released first. The current
                    // player is then parked, given a delayed stop if asked, and has its listeners
                    // cleared before a new one replaces it.
                    releaseDelayedPlayers(false);
                    mModelRemovedList.add(player);
                    if (delay) {
                        player.stopDelay();
                    }
                    clearListeners();
                    initPlayer(TingMediaPlayer.this.playMode);
                }
                initPlayer(TingMediaPlayer.this.playMode);

                // A null key becomes an empty byte array before it reaches the player.
                byte[] key = keyBASE64 == null ? new byte[0] : BASE64.decode(keyBASE64);
                player.setDataSource(url, key);
                player.seekTo(seekPosition);
                start();
            }
        });
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        // Playback runs inside a runnable handed to PluginRely.tryAddGiveTempTTSDuration instead
        // of immediately.
        PluginRely.tryAddGiveTempTTSDuration(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.D("play_net_fast", "start");
                    // A dialog check on PlayerController2 can cancel the start.
                    if (PlayerController2.getInstance().checkNeedShowDialog("")) {
                        return;
                    }
                    long current = System.currentTimeMillis();
                    player.start();

                    audioFocusManager.requestFocus();
                    long cost = System.currentTimeMillis() - current;
                    logTiming("start", cost);
                    // A player already prepared (state 2) goes straight to playing. Otherwise it
                    // shows buffering until onPrepared sets 3.
                    if (player.getPrepareSate() == 2) {
                        setStatus(3);
                    } else {
                        setStatus(1);
                    }
                }catch (Exception e){
                    // Any failure is passed to CrashHandler with a custom tag instead of escaping
                    // the runnable.
                    CrashHandler.throwCustomCrash("DJ_CRASH_听书播放失败", e);
                }
            }
        });
    }

    public void playWithKey(String url, String keyBASE64, float seekPosition, boolean delay) {
        load(url, keyBASE64, seekPosition, 0, delay);
    }

    public void playWithKeyLooping(String url, String keyBASE64, float seekPosition) {
        load(url, keyBASE64, seekPosition, 0, true);
    }

    /**
     * 播放本地文件
     */
    public void playLocal(String assetsPath, boolean delay, boolean autoNext) {
        if (assetsPath.startsWith("asset://")) {
            assetsPath = assetsPath.substring(8);
            Util.copy(IreaderApplication.getInstance(), assetsPath, PATH.getWorkDir(), assetsPath);
            assetsPath = PATH.getWorkDir() + assetsPath;
        }
        this.autoNext = autoNext;
        // Set before load so a completion from the player being replaced does not trigger
        // auto-advance.
        mSourceFrozen = true;
        load(assetsPath, null, 0, 2, delay);
    }

    /**
     * 播放本地文件 连播模式
     */
    public void playLocalOnce(String assetsPath, boolean delay) {
        playLocal(assetsPath, delay, false);
    }

    /**
     * 取消待播资源
     */
    public void cancelPending() {
        idle = true;
        player.stopDelay();
        mSourceFrozen = false;
    }

    /**
     * Walks backward so remove(index) never shifts entries still to be visited. Without
     * releaseAll, parked mode 2 players are kept.
     */
    public void releaseDelayedPlayers(boolean releaseAll) {
        int index = mModelRemovedList.size() - 1;
        AacPlayer player = null;
        while (index >= 0) {
            player = mModelRemovedList.get(index);
            if (releaseAll || player.getPlayMode() != 2) {
                player.stopDelay();
                mModelRemovedList.remove(index);
            }
            index--;
        }
    }

    /**
     * 0:闲置 1:缓冲中 3:正在播放 4:播放暂停
     */
    public int getStatus() {
        return status;
    }

    /**
     * 闲置状态
     */
    public boolean isIdle() {
        // Uses the player's play state 4, not the idle field, and treats a missing player as idle.
        return player == null || 4 == player.getPlayState();
    }

    /**
     * 通过反射获取android MediaPlayer的isPlaying状态
     */
    public boolean isNativePlaying() {
        try {
            // Only in mode 2 does it read the private mediaPlayer field by reflection. Every other
            // case, and any failure, returns false.
            if (getPlayMode() == 2) {
                Field field = AacPlayer.class.getDeclaredField("mediaPlayer");
                field.setAccessible(true);
                Object value = field.get(player);
                if (value instanceof MediaPlayer) {
                    return ((MediaPlayer) value).isPlaying();
                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        // Only status 3 counts as playing, and status reads 0 whenever the current player is in
        // mode 2.
        return getStatus() == 3;
    }

    public void seekAndPlay(final float msec, final String fileMD5) {
        PluginRely.tryAddGiveTempTTSDuration(new Runnable() {
            @Override
            public void run() {

                // The file MD5 is passed to the dialog check, and seekTo passes an empty string.
                if (PlayerController2.getInstance().checkNeedShowDialog(fileMD5)) {
                    return;
                }
                if (remoteUrl != null) {// 网络才显示Buffering
                    setStatus(1);
                }
                long currentTimeMillis = System.currentTimeMillis();
                player.seekTo(msec);
                player.start();
                audioFocusManager.requestFocus();
                long costTime = System.currentTimeMillis() - currentTimeMillis;
                logTiming("seekTo", costTime);
                // Status becomes playing right after start, without waiting for onPrepared.
                setStatus(3);
            }
        });

    }

    private void logTiming(String method, long costTime) {

    }

    public int getDataSourceType() {
        return player.getDataSourceType();
    }

    public int getPlayMode() {
        // Reads the current player's mode, which can differ from the stored playMode field.
        return player.getPlayMode();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void stop() {
        // Unlike cancelPending, this also resets status to 0, and setStatus notifies the callback.
        idle = true;
        player.stopDelay();
        mSourceFrozen = false;
        setStatus(0);
    }
}
