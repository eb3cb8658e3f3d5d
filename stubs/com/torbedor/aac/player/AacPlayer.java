// Stand-in for the audio decoder library's player (native AAC decoding): hands the source to android.media.MediaPlayer; what MediaPlayer cannot read (protected files) fails as the decoder reports it.
package com.torbedor.aac.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 一个音源一个播放器。播放状态：1 准备中，2 播放中，3 暂停，4 停止，5 播完，6 出错
 */
public class AacPlayer {

    public interface OnPreparedListener {
        void onPrepared(AacPlayer mp);
    }

    public interface OnErrorListener {
        void onError(AacPlayer mp, AacError error);
    }

    public interface OnCompletionListener {
        void onCompletion(AacPlayer mp);
    }

    public interface NetworkListener {
        void onPlayerStopWaitDownloadData(AacPlayer mp);

        void onPlayerStartWaitDownloadData(AacPlayer mp);

        void onPlayerDownloadingData(AacPlayer mp, int downloadedLength, int totalLength);

        void onPlayerDownloadSpeedChange(AacPlayer mp, int kBytesSec);
    }

    public interface OnProgressListener {
        void onPlayPositionChange(AacPlayer mp, int currentPosition);
    }

    public interface OnloadingListener {
        void onloading();
    }

    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = 6;

    /** 准备状态：0 未准备，1 准备中，2 已准备好 */
    private static final int PREPARE_NONE = 0;
    private static final int PREPARE_RUNNING = 1;
    private static final int PREPARE_DONE = 2;

    private static final int PROGRESS_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private AudioTrack mAudioTrack;
    private Context context;

    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private NetworkListener networkListener;
    private OnProgressListener progressListener;
    private OnloadingListener loadingListener;

    private String source;
    private boolean remote;
    private int playMode;
    private int nextPlayMode;
    private float speed = 1.0f;
    private int pauseDelay;
    private int playState = STATE_STOPPED;
    private int prepareState = PREPARE_NONE;
    private boolean startWhenPrepared;
    /** 准备好后跳到的比例 0..1 */
    private float pendingPercent = -1;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playState == STATE_PLAYING && mediaPlayer != null) {
                if (progressListener != null) {
                    progressListener.onPlayPositionChange(AacPlayer.this, mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setNetWorkListener(NetworkListener listener) {
        networkListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public void setOnLoadingListener(OnloadingListener listener) {
        loadingListener = listener;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setNextPlayMode(int mode) {
        nextPlayMode = mode;
    }

    public void setPauseDelay(int delay) {
        pauseDelay = delay;
    }

    public int getPlayState() {
        return playState;
    }

    public int getPrepareSate() {
        return prepareState;
    }

    /** 1 本地文件，2 网络 */
    public int getDataSourceType() {
        return source == null ? 0 : remote ? 2 : 1;
    }

    public int getDuration() {
        if (mediaPlayer != null && prepareState == PREPARE_DONE) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    /**
     * 设音源。key 是解密用的，系统播放器读不了加密的内容，那时准备会失败
     */
    public void setDataSource(String url, byte[] key) {
        release();
        source = url;
        remote = url != null && (url.startsWith("http://") || url.startsWith("https://"));
        mediaPlayer = new MediaPlayer();
        mAudioTrack = new AudioTrack(mediaPlayer);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onMediaCompleted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                boolean protectedData = key != null && key.length > 0;
                reportError(remote ? AacError.ErrorType.NET_INTERRUPTION
                        : protectedData ? AacError.ErrorType.DRM_INVALID : AacError.ErrorType.DATA_BAD, what);
                return true;
            }
        });
        if (remote) {
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (networkListener != null) {
                        networkListener.onPlayerDownloadingData(AacPlayer.this, percent, 100);
                    }
                }
            });
        }
        try {
            if (url == null || (!remote && !new File(url).exists())) {
                reportError(AacError.ErrorType.FILE_NOT_FOUND, 0);
                return;
            }
            mediaPlayer.setDataSource(url);
        } catch (Exception e) {
            reportError(AacError.ErrorType.PLAYER_INIT_FAIL, 0);
        }
    }

    /**
     * 跳到 percent（0..1）处；还没准备好时准备好再跳
     */
    public void seekTo(float percent) {
        if (mediaPlayer != null && prepareState == PREPARE_DONE) {
            int duration = mediaPlayer.getDuration();
            mediaPlayer.seekTo((int) (Math.max(0f, Math.min(1f, percent)) * duration));
            pendingPercent = -1;
        } else {
            pendingPercent = percent;
        }
    }

    /**
     * 在当前位置上前后移动 msec 毫秒
     */
    public void seekBy(int msec) {
        if (mediaPlayer != null && prepareState == PREPARE_DONE) {
            int target = Math.max(0, Math.min(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition() + msec));
            mediaPlayer.seekTo(target);
            if (progressListener != null) {
                progressListener.onPlayPositionChange(this, target);
            }
        }
    }

    public void start() {
        if (mediaPlayer == null || playState == STATE_ERROR) {
            return;
        }
        if (prepareState == PREPARE_DONE) {
            handler.removeCallbacksAndMessages(null);
            mediaPlayer.start();
            applySpeed();
            playState = STATE_PLAYING;
            handler.post(progressTask);
            return;
        }
        startWhenPrepared = true;
        if (prepareState == PREPARE_NONE) {
            prepareState = PREPARE_RUNNING;
            playState = STATE_PREPARING;
            if (loadingListener != null) {
                loadingListener.onloading();
            }
            if (remote && networkListener != null) {
                networkListener.onPlayerStartWaitDownloadData(this);
            }
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                reportError(AacError.ErrorType.PLAYER_INIT_FAIL, 0);
            }
        }
    }

    /**
     * 暂停；设了延时时过一会儿再停声音
     */
    public void pauseDelay() {
        startWhenPrepared = false;
        if (playState != STATE_PLAYING) {
            return;
        }
        playState = STATE_PAUSED;
        handler.removeCallbacks(progressTask);
        Runnable pause = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && playState == STATE_PAUSED && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        };
        if (pauseDelay > 0) {
            handler.postDelayed(pause, pauseDelay);
        } else {
            pause.run();
        }
    }

    /**
     * 停止并释放；设了延时时过一会儿再释放
     */
    public void stopDelay() {
        if (pauseDelay > 0 && playState == STATE_PLAYING) {
            playState = STATE_STOPPED;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            }, pauseDelay);
        } else {
            stop();
        }
    }

    public void stop() {
        release();
    }

    private void release() {
        handler.removeCallbacksAndMessages(null);
        startWhenPrepared = false;
        pendingPercent = -1;
        prepareState = PREPARE_NONE;
        playState = STATE_STOPPED;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                // 已释放
            }
            mediaPlayer = null;
        }
    }

    private void applySpeed() {
        if (mediaPlayer == null || prepareState != PREPARE_DONE) {
            return;
        }
        try {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            boolean paused = !mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(params.setSpeed(speed));
            // 设语速会让暂停中的播放器开始播放
            if (paused && playState != STATE_PLAYING && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            // 不支持变速
        }
    }

    private void onMediaPrepared() {
        prepareState = PREPARE_DONE;
        if (remote && networkListener != null) {
            networkListener.onPlayerStopWaitDownloadData(this);
        }
        if (pendingPercent >= 0) {
            seekTo(pendingPercent);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        } else {
            playState = STATE_PAUSED;
        }
    }

    private void onMediaCompleted() {
        handler.removeCallbacks(progressTask);
        playState = STATE_COMPLETED;
        if (progressListener != null && mediaPlayer != null) {
            progressListener.onPlayPositionChange(this, mediaPlayer.getDuration());
        }
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    private void reportError(AacError.ErrorType type, int code) {
        handler.removeCallbacks(progressTask);
        playState = STATE_ERROR;
        prepareState = PREPARE_NONE;
        if (errorListener != null) {
            errorListener.onError(this, new AacError(type, code));
        }
    }
}
