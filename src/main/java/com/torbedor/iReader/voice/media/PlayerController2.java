/*
 * Drives audiobook chapter playback as a single shared instance that must be created on the main
 * thread. playChapter matches the requested chapter against the in-memory chapter list and saved
 * positions, then does one of three things: seeks the running TingMediaPlayer, plays a local file
 * or URL with a stored token, or asks ClubFeeHelper for fee and token data first. Player events
 * arrive through playerCallback, update the current ChapterBean and playState, and fan out to
 * PlayerListener objects held in comparator order. Completion moves on to the following chapter or
 * stops the foreground VoiceService. Phone calls, the sleep timer, account switches, media-button
 * broadcasts and DRM failures (handlePlayError and message 412) pause, stop or replay through the
 * same shared state.
 */
package com.torbedor.iReader.voice.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.R;
import com.dj.cihuai.club.ClubFeeHelper;
import com.dj.cihuai.club.DownloadUrlBuilder;
import com.dj.cihuai.mine.MineUrls;
import com.dj.cihuai.readhistory.ReadHistoryDB;
import com.dj.cihuai.stat.StatHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.JNI.aac;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.AdEntryManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.download.logic.AlbumDownloadService;
import com.torbedor.iReader.core.download.logic.DownloadLogicManager;
import com.torbedor.iReader.core.download.logic.PathProvider;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.IDRMTimeStampListener;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.IPhoneStateChangeListener;
import com.torbedor.iReader.read.TtsNew.PhoneStateChangeManager;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.MediaButtonReceiver;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.OldPlayTask;
import com.torbedor.iReader.voice.exception.DrmException;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.net.HttpChannel;
import com.torbedor.report.ReportConfig;
import com.torbedor.report.report.ReportField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 播放控制器
 */
public class PlayerController2 implements PlayerController {

    /**
     * Log tag for the club playback traces written in checkNeedShowDialog and playChapter.
     */
    public static final String CLUB_TAG = "ClubPlayerController";
    public static final String CLUB_AD_KEY = "club_ad";

    /**
     * playState also takes bare values in this class: 4 when a chapter is cancelled and while a
     * tip sound plays, 5 while fee data loads, and the media-button receiver treats 1 like
     * preparing or playing.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;

    /**
     * Passed to playTip as the code for the guide sound, which onCompletion plays when a clip in
     * player mode 1 ends.
     */
    public static final int MODE_PREVIEW = 1;

    /**
     * Tip codes accepted by playTip. Each maps to one bundled asset path, and TIP_COIN is the only
     * looping one.
     */
    public static final int TIP_NEED_FEE = 4;
    /**
     * 最后一句book_end声音
     */
    public static final int TIP_BOOK_END = 5;
    /**
     * Played by checkNeedShowDialog when the chapter is not purchased and the user holds no
     * privilege.
     */
    public static final int TIP_TIME_EXHAUSTED = 6;

    public static final int TIP_COIN = 7;

    public static final int NO_ID = -1;

    /**
     * Two days in milliseconds: 2 * 24 * 60 * 60 * 1000 = 172,800,000, which fits in an int.
     */
    private static final int AD_PERIOD = 2 * 24 * 60 * 60 * 1000;

    private static final int MAX_SLOTS = 5;
    /**
     * Created eagerly when the class loads, so the first use of this class must happen on the main
     * thread or the constructor throws.
     */
    private static PlayerController2 instance = new PlayerController2();
    /**
     * One player shared by every chapter. Its play mode steers updatePlayState, onProgress,
     * onDurationChanged and onCompletion: 2 while a tip sound plays, 1 when preAudioDuration
     * limits the clip, 0 for normal playback.
     */
    public TingMediaPlayer mPlayer;

    /**
     * Ordered chapters of the bound book; the neighbour lookups match on chapter id only.
     * playChapter creates an empty list when null, and setChapterList replaces it with the
     * caller's object.
     */
    public List<ChapterBean> mChapterList;
    /**
     * Only positive values equal to mCurrentChapter's ids make isSameCurrent true.
     */
    public int currentBookId;
    public int currentChapterId;
    /**
     * The chapter the player is bound to. playChapter replaces it before any play or fee request,
     * and the player callbacks write position, duration, fraction and buffering progress into it.
     */
    public ChapterBean mCurrentChapter;
    /**
     * 已经获取过章节信息
     */
    public boolean chaptersLoaded;

    /**
     * Main-looper handler whose MessageCallback takes message 412. It also runs replayCurrent
     * after a DRM clock sync and the account-change reset on the main thread.
     */
    Handler mHandler;
    /**
     * handlePlayError compares this with the key bookId_chapterId_play to spot a repeated failure.
     * It is cleared by every non-native playChapter call and by an account change to a different
     * user.
     */
    String lastPlayKey;
    public boolean autoPlay;
    /**
     * Set by pause, stop, stopPlaying and release, and cleared when playChapter binds a chapter.
     */
    boolean pausedByUser;
    public String bookName;
    /**
     * Token type sent with the token re-request in handlePlayError and in the DRM dialog events.
     * prepareAndPlay overwrites it from the stored asset.
     */
    String tokenType = "3";
    /**
     * prepareAndPlay refreshes this from the asset; it is appended to the token request only when
     * non-empty.
     */
    String vipCode = "";
    /**
     * Quality of the stored asset; resolveQuality flips between 0 and 1 relative to it when
     * retrying.
     */
    int playQuality;
    /**
     * Ids of the chapter last bound by playChapter. The purchase key, the DRM file deletion, the
     * token request and the 412 dialog all use these rather than mCurrentChapter's fields.
     */
    int playBookId;
    int playChapterId;
    /**
     * Source type copied from each bean in playChapter. It selects the path provider, enables
     * quality handling for 26 and the knowledge_pay event type for 27.
     */
    int playType;
    /** 当前账号：下载资源（token）按账号存取 */
    String accountId = Account.getInstance().getUserName();
    /**
     * Non-null once ensureMediaButtonReceiver has registered the receiver on the UI thread;
     * clearMediaButton resets it so the next playChapter registers again.
     */
    private ComponentName mediaButtonComponent;
    private boolean autoDownload = true;
    /**
     * A TreeSet keeps only one of any elements its comparator ranks equal, so a listener that
     * compares equal to one already held is not added. Iteration follows comparator order.
     */
    private TreeSet<PlayerListener> mListeners = new TreeSet<PlayerListener>(new WeightComparator());
    private boolean drmDetailMode;
    /**
     * Qualities already tried by resolveQuality for the current play request. Created on the first
     * playChapter and emptied on each call.
     */
    private Set<Integer> errorCodes;
    /**
     * Last state reported to listeners. Writes happen in the synchronized notifiers; getPlayState
     * reads it without locking.
     */
    private int playState;
    private float speed = 1;
    private String bookKey;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Makes release a no-op until playTip clears it before the next tip sound.
     */
    private boolean released;

    /**
     * Instance field initializers run before this body, including playerCallback and the other
     * listener fields declared further down, so the player and the registrations below receive
     * non-null callbacks.
     */
    private PlayerController2() {
        // Ties the Handler, the receivers and the listener registrations to the main looper; any
        // other thread fails here.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalMonitorStateException("must invoke methods in main thread");
        }
        mHandler = new Handler(Looper.getMainLooper(), new MessageCallback());
        mPlayer = new TingMediaPlayer(playerCallback);
        // Two built-in listeners are added first; others join through addListener.
        mListeners.add(new ChapListCallback());
        mListeners.add(new NotificationListener());

        SleepTimer.getInstance().addListener(clockListener);
        Account.getInstance().registerAccountChangeCallback(accountListener);

        // Media-button and phone-state hooks are set up once, for the lifetime of the instance.
        registerMediaButtonReceiver();
        phoneStateManager = new PhoneStateChangeManager(phoneStateListener);
    }

    /**
     * Posts the state-5 fee-loading notice to the UI thread, then passes the bean, start fraction
     * and source code to ClubFeeHelper, with ChapterFeeCallback receiving the result. The from
     * values used here are 1 for DRM retries and ordinary plays, 2 for free plays, 7 for chapters
     * with no local file, 8 after a preview clip ends and 9 from refreshFee.
     */
    private void requestFee(final ChapterBean bean, final float percent, final int from) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFeeTasker(bean);
            }
        });
        ChapterFeeCallback nbb = new ChapterFeeCallback(this, bean, from, percent);
        ClubFeeHelper.getInstance().requestFeeWithFlag(bean.mType, bean.mBookId, bean.mChapterId, "play", from, bean.mNextId, nbb, bean.needPlayFeeGuide);
    }

    public static PlayerController2 getInstance() {
        return instance;
    }

    /**
     * Adds a played-chapter key, prefixed with the user name when netWorkFlag is 1 (user_123_456
     * instead of 123_456). Once more than maxRecords (2000) keys are held, the oldest one is
     * dropped. isNotRecorded accepts either form.
     */
    final void recordPlayed(int bookId, int chapterId, int netWorkFlag) {
        if (netWorkFlag == 1) {
            recordedKeys.add(Account.getInstance().getUserName() + "_" + bookId + "_" + chapterId);
        } else {
            final String k = bookId + "_" + chapterId;
            recordedKeys.add(k);
        }

        if (recordedKeys.size() > maxRecords) {
            recordedKeys.remove(0);
        }
    }

    /**
     * Chooses the quality for a new token request and returns -1 to abandon the retry. Only type
     * 26 carries a quality; every other type gets 0.
     */
    private int resolveQuality(ZLError error) {
        if (playType != 26) {
            return 0;
        }
        // With no decoder error, the other quality is tried and remembered in errorCodes
        // (playQuality 0 gives 1, anything else gives 0). More than two remembered values ends the
        // retries.
        if (error == null) {
            if (errorCodes.size() > 2) {
                return -1;
            }
            int q = playQuality == 0 ? 1 : 0;
            errorCodes.add(q);
            return q;
        }
        // With an error, the stored file's AAC header is asked for its quality. A missing file or
        // an unreadable header falls back to playQuality.
        if (!FILE.isExist(mCurrentChapter.mFilePath)) {
            return playQuality;
        }
        // getAacInfo fills at most this 10 KB buffer and returns the length used. Those bytes are
        // copied out and parsed as JSON, and optInt gives 0 when the quality key is absent.
        byte[] tempBuffer = new byte[1024 * 10];
        try {
            int bufferSize = aac.getAacInfo(mCurrentChapter.mFilePath, tempBuffer, tempBuffer.length);
            byte[] infoBuffer = new byte[bufferSize];
            System.arraycopy(tempBuffer, 0, infoBuffer, 0, bufferSize);
            JSONObject object = new JSONObject(new String(infoBuffer));
            return object.optInt("quality");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playQuality;
    }

    /**
     * Registers MediaButtonReceiver with AudioManager, ignoring any failure. It also registers a
     * runtime receiver for the app's own play-media action that toggles playback.
     */
    private void registerMediaButtonReceiver() {
        try {
            AudioManager audioManager = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                ComponentName mediaButtonComponent = new ComponentName(APP.getAppContext(),
                        MediaButtonReceiver.class);
                audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
            }
        } catch (Throwable e) {
        }
        IntentFilter headsetPlugFilter = new IntentFilter();
        headsetPlugFilter.addAction("com.torbedor.iReader.mediabutton.playmedia");
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // States 1, 2 and 3 pause; any other state replays the current chapter from its
                // saved position, and nothing happens when no chapter is bound.
                if (TextUtils.equals("com.torbedor.iReader.mediabutton.playmedia", intent.getAction())) {
                    int state = getPlayState();
                    if (state == 1 || state == STATE_PLAYING || state == STATE_PREPARING) {
                        pause();
                    } else {
                        ChapterBean bean = getCurrentChapter();
                        if (bean != null) {
                            playChapter(bean);
                        }
                    }
                }
            }
        };
        APP.getAppContext().registerReceiver(mReceiver, headsetPlugFilter);
    }

    /**
     * True only for the club_seek source while the reservoir config is supported;
     * checkNeedShowDialog then skips its gating.
     */
    private boolean isSeekPlay(String seekFrom) {
        if (TextUtils.isEmpty(seekFrom)) {
            return false;
        }
        if (ReservoirManager.isSupportReservoir(VideoAdHelper.getReservoirConfig())) {
            return TextUtils.equals(seekFrom, "club_seek");
        } else {
            return false;
        }
    }

    /**
     * Returns mCurrentChapter directly when the ids match. Otherwise it scans the list and stores
     * the following entry's chapter id in the match's mNextId, which requestFee forwards. For a
     * list 10, 11, 12, finding 11 sets its mNextId to 12, and the last entry keeps its old value.
     * Returns null when there is no list or no match.
     */
    private ChapterBean findChapter(int bookId, int chapterId) {
        if (mChapterList == null) {
            return null;
        }
        if (mCurrentChapter != null && bookId == mCurrentChapter.mBookId && chapterId == mCurrentChapter.mChapterId) {
            return mCurrentChapter;
        }
        for (int i = 0; i < mChapterList.size(); i++) {
            ChapterBean book = mChapterList.get(i);
            if (bookId == book.mBookId && chapterId == book.mChapterId) {
                if (i + 1 < mChapterList.size()) {
                    book.mNextId = mChapterList.get(i + 1).mChapterId;
                }

                return book;
            }
        }
        return null;
    }

    /**
     * Pauses playback for a phone call and resumes it 500 ms after the call ends, but only if this
     * handler did the pausing. Trace for an incoming call while playing: RINGING pauses, OFFHOOK
     * does nothing more, IDLE resumes.
     */
    private void handlePhoneState(int state, String phoneNumber) {
        Log.e("playCoinTip", "onCallStateChanged: state = " + state + ", pn = " + phoneNumber);
        switch (state) {
            // Only running playback is paused. If nothing is playing, inCall stays false, so a
            // following OFFHOOK still marks the call.
            case TelephonyManager.CALL_STATE_RINGING:
                if (!inCall && isPlaying()) {
                    pausedForCall = true;
                    pause();
                    inCall = true;
                }
                break;
            // On return to idle, a resume is scheduled only when this call paused playback; the
            // call flags are cleared either way.
            case TelephonyManager.CALL_STATE_IDLE:
                if (inCall) {
                    if (pausedForCall) {
                        pausedForCall = false;
                        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resumeIfNeeded();

                            }
                        }, 500);

                    }
                }
                inCall = false;

                break;
            // OFFHOOK without an earlier handled ring (for example an outgoing call) pauses if
            // playing; in every case the call now counts as active.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (!inCall) {
                    if (isPlaying()) {
                        pausedForCall = true;
                        pause();
                    }
                }
                inCall = true;
                break;
            default:
                break;
        }
    }

    /**
     * Sets state 4 and tells each listener the chapter was cancelled. The state-change callback is
     * skipped when no chapter is bound. Used after a preview clip ends.
     */
    private synchronized void notifyPlaybackCancelled(int bookId, int chapterId) {
        playState = 4;
        for (PlayerListener listener : mListeners) {
            listener.cancel(bookId, chapterId);
            if (mCurrentChapter != null) {
                listener.onPlayerStateChanged(mCurrentChapter, bookName, playState);
            }
        }
    }

    /**
     * Registers the play key with ClubFeeHelper and keeps position and duration when the bean
     * equals the bound chapter. It then reports the newly bound chapter to every listener.
     */
    private synchronized void finishLoadPlayTask(final ChapterBean bean) {
        ClubFeeHelper.getInstance().setPlayKey(bean.mBookId, bean.mChapterId);
        if (mCurrentChapter != null && mCurrentChapter.equals(bean)) {
            bean.mPosition = mCurrentChapter.mPosition;
            bean.mDuration = mCurrentChapter.mDuration;
        }
        for (PlayerListener listener : mListeners) {
            listener.loadPlayTaskerFinish(bean, bookName);
        }
    }


    /**
     * An error wrapping a DRM failure goes to handlePlayError first. When that starts a retry
     * (returns true), listeners are not told and the service keeps running. Otherwise every
     * listener gets onMediaError and the foreground service is stopped.
     */
    final synchronized void notifyMediaError(int bookId, int chapterId, Exception e) {
        playState = STATE_STOPPED;
        if (e instanceof DrmException) {
            DrmException drmException = (DrmException) e;
            if (drmException.getError() != null && handlePlayError(drmException.getError().mZLError)) {
                return;
            }
        }
        for (PlayerListener listener : mListeners) {
            listener.onMediaError(bookId, chapterId, e);
        }
        stopService();
    }

    /**
     * Fills a missing token and URL from the stored album asset. It then plays the local temp
     * file, or else the media URL, with that token. With no token, or with neither a file nor a
     * URL, it falls back to requestFee. The asset's token type, VIP code and quality are kept for
     * later DRM re-requests.
     */
    private void prepareAndPlay(ChapterBean bean, float percent, int from) {
        AlbumDownloadService downloadService = null;
        try {
            downloadService = DownloadLogicManager.getInstance().getDownloadService(bean.mType);
        } catch (Exception e) {
            LOG.e(e);
        }

        AlbumAssetBean asset = null;
        if (downloadService != null) {
            asset = downloadService.getAlbumAsset(bean.mBookId, bean.mChapterId);
        }

        // Listeners are put into state 5 before either branch is chosen.
        notifyLoadFeeTasker(bean);
        if (asset != null) {
            tokenType = asset.mTokenType;
            vipCode = asset.mVipCode;
            playQuality = asset.mQuality;
            if (STR.isEmptyNull(bean.mToken)) {
                bean.mToken = asset.mToken;
            }
            if (STR.isEmpty(bean.mMediaUrl)) {
                bean.mMediaUrl = asset.mUrl;
            }
        }
        //判断是否有可播放token
        if (!STR.isEmptyNull(bean.mToken)) {
            //是否存在音频文件
            if (FILE.isExist(bean.mFilePath)) {
                // isBuy 1 marks a chapter played with a token; playChapter then requires the fee
                // guide when moving to another chapter of the same book.
                bean.isBuy = 1;
                mPlayer.playWithKeyLooping(bean.mFilePath, bean.mToken, percent);
                return;
            }

            //没有音频文件有音频Url
            if (!STR.isEmpty(bean.mMediaUrl)) {
                bean.isBuy = 1;
                mPlayer.playWithKeyLooping(bean.mMediaUrl, bean.mToken, percent);
                return;
            }
        }
        requestFee(bean, percent, from);
    }

    private void playWithNetworkCheck(ChapterBean bean, float percent, int from) {
        int bookId = bean.mBookId;
        int chapterId = bean.mChapterId;
        PathProvider pp = DownloadLogicManager.getInstance().getPathProvider(bean.mType);
        // The path provider lookup for the bean's type runs before either branch, and both
        // branches pass the same arguments on.
        String filePath = pp.getTempFilePath(bookId + "", chapterId);
        // 两个分支目前都直接播放
        if (!FILE.isExist(filePath) && autoDownload && Device.getNetType() != -1 && Device.getNetType() != 3) {
            prepareAndPlay(bean, percent, from);
        } else {
            prepareAndPlay(bean, percent, from);
        }
    }


    /**
     * Restarts the bound chapter at its saved fraction after a DRM clock sync; 60000 of 240000
     * gives 0.25. Float division means a zero duration gives a non-finite fraction rather than an
     * exception. Nothing happens without a token, or with neither a local file nor a URL.
     */
    final void replayCurrent() {
        float percent = mCurrentChapter.mPosition * 100.0f / mCurrentChapter.mDuration * 0.01f;
        if (STR.isEmptyNull(mCurrentChapter.mToken)) {
            return;
        }
        if (FILE.isExist(mCurrentChapter.mFilePath)) {
            mPlayer.playWithKeyLooping(mCurrentChapter.mFilePath, mCurrentChapter.mToken, percent);
        } else if (!STR.isEmpty(mCurrentChapter.mMediaUrl)) {
            mPlayer.playWithKeyLooping(mCurrentChapter.mMediaUrl, mCurrentChapter.mToken, percent);
        }
    }

    private boolean isNativePlaying() {
        if (mPlayer == null) {
            return false;
        }
        return mPlayer.isNativePlaying();
    }

    private boolean isCurrentChapter(int bookId, int chapterId) {
        ChapterBean bean = mCurrentChapter;
        return bean != null && bean.mBookId == bookId && bean.mChapterId == chapterId;
    }

    /**
     * True only when the public currentBookId and currentChapterId are both positive and equal the
     * bound chapter's ids. onCompletion passes the result as the last argument of playChapterById.
     */
    private boolean isSameCurrent() {
        ChapterBean bean = mCurrentChapter;
        return bean != null && currentBookId > 0 && currentChapterId > 0
                && currentBookId == bean.mBookId && currentChapterId == bean.mChapterId;
    }

    private boolean isPlaying() {
        return getPlayState() == STATE_PLAYING;
    }

    /**
     * While the player is in mode 2, the stored state is 4 whatever value arrives.
     */
    private synchronized void updatePlayState(int state) {
        if (mPlayer.getPlayMode() == 2) {
            // 正在播放提示音时状态固定为4
            playState = 4;
        } else {
            playState = state;
        }
        // Listener notification is skipped while switchingChapter is set, which runs from
        // playChapter choosing another chapter until it issues the play or fee request.
        if (!switchingChapter) {
            if (getCurrentChapter() != null) {
                AdEntryManager.listenChapterId = getCurrentChapter().getChapterId();
            }
            for (PlayerListener listener : mListeners) {
                listener.onPlayerStateChanged(mCurrentChapter, bookName, playState);
            }
        }
        // Only playing, state 4 and stopped are pushed to PrivilegeManager. The payload list holds
        // the tag, the state, playBookId and the chapter id, or placeholder text when no chapter
        // is bound.
        if (playState == STATE_PLAYING || playState == 4 || playState == STATE_STOPPED) {
            ArrayList<String> addition = new ArrayList<>();
            addition.add("payload_update_unlock_time_count_down_status");
            addition.add(String.valueOf(playState));
            addition.add(String.valueOf(playBookId));
            if (getCurrentChapter() != null) {
                addition.add(String.valueOf(getCurrentChapter().getChapterId()));
            } else {
                addition.add("异常：未知章节ID");
            }
            PrivilegeManager.getInstance().updatePayload(addition);
        }
    }

    /**
     * Replays the bound chapter from its saved position unless the state is playing; the call-end
     * path schedules it.
     */
    private void resumeIfNeeded() {
        if (!isPlaying()) {
            ChapterBean bean = getCurrentChapter();
            playChapter(bean);
        }
    }

    /**
     * Sets state 0, cancels the given ids at every listener and, when a chapter is bound, sends it
     * with the stopped state.
     */
    final synchronized void notifyPlaybackStopped(int bookId, int chapterId) {
        playState = STATE_STOPPED;

        for (PlayerListener listener : mListeners) {
            listener.cancel(bookId, chapterId);
            if (mCurrentChapter != null) {
                listener.onPlayerStateChanged(mCurrentChapter, bookName, playState);
            }
        }
    }

    /**
     * The null check is repeated inside the posted runnable, so several calls queued before the
     * first one runs register the component once.
     */
    private void ensureMediaButtonReceiver() {
        if (mediaButtonComponent == null) {
            PluginRely.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mediaButtonComponent != null) {
                        return;
                    }
                    mediaButtonComponent = new ComponentName(APP.getAppContext(), MediaButtonReceiver.class.getName());
                    try {
                        AudioManager mAudioManager = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                        if (mAudioManager != null) {
                            mAudioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                        }
                    } catch (Throwable e) {

                    }
                }
            });
        }
    }

    @Override
    public ChapterBean getCurrentChapter() {
        return mCurrentChapter;
    }

    /**
     * When playback is not a tip, the chapter is not purchased, the user has no privilege and the
     * seek source is not exempt, this pauses, plays the time-exhausted tip and starts the gating
     * flow, then returns true. Otherwise it returns false and leaves playback alone.
     */
    public boolean checkNeedShowDialog(String seekFrom) {
        boolean ignorePlayGuide = isSeekPlay(seekFrom);
        LOG.D(CLUB_TAG, "checkNeedShowDialog ignorePlayGuide:" + ignorePlayGuide);

        if (mPlayer.getPlayMode() != 2
                && !checkPurchased(mCurrentChapter) && !PrivilegeManager.getInstance().hasPrivilege() && !ignorePlayGuide) {
            pause();
            playTip(PlayerController2.TIP_TIME_EXHAUSTED, true);
            // With the reservoir config supported, it sets recover type 1 and broadcasts a request
            // to show the reservoir at once. Otherwise any pending message 920035 is removed
            // before a new one carrying playBookId and 1 is sent, so only one is queued.
            if (ReservoirManager.isSupportReservoir(VideoAdHelper.getReservoirConfig())) {
                AudioRecoverUtils.setCurType(1);
                Intent voiceReservoir = new Intent("action_show_reservoir");
                voiceReservoir.putExtra("action_show_reservoir_directly", true);
                PluginRely.sendLocalBroadcast(voiceReservoir);
            } else {
                APP.removeMessage(920035);
                APP.sendMessage(920035, playBookId, 1);
            }
            return true;
        }
        return false;
    }

    public int getDataSourceType() {
        return mPlayer.getDataSourceType();
    }

    /**
     * Empties the list only when the bound chapter has that type and book.
     */
    public void removeChapters(int type, int bookId) {
        if (mCurrentChapter != null && mCurrentChapter.mBookId == bookId && mCurrentChapter.mType == type) {
            mChapterList.clear();
        }
    }

    /**
     * Returns the entry right after the first one whose chapter id equals the bound chapter's,
     * matching on chapter id alone. Returns null when that entry is last or absent, or when there
     * is no list or bound chapter. hasNextChapter relies on it.
     */
    public ChapterBean getFollowingChapter() {
        if (mChapterList == null || mCurrentChapter == null) {
            return null;
        }
        boolean find = false;
        Iterator<ChapterBean> iterator = mChapterList.iterator();
        while (iterator.hasNext()) {
            ChapterBean book = iterator.next();
            if (find) {
                return book;
            }
            if (book.mChapterId == mCurrentChapter.mChapterId) {
                find = true;
            } else {
                continue;
            }
        }
        return null;
    }

    /**
     * Same walk for a given id: for 10, 11, 12, id 11 gives 12 and id 12 gives null.
     */
    public ChapterBean getChapterAfter(int chapterId) {
        if (mChapterList == null) {
            return null;
        }
        boolean find = false;
        Iterator<ChapterBean> iterator = mChapterList.iterator();
        while (iterator.hasNext()) {
            ChapterBean book = iterator.next();
            if (find) {
                return book;
            }
            if (book.mChapterId == chapterId) {
                find = true;
            } else {
                continue;
            }
        }

        return null;
    }

    /**
     * Rebuilds a resumable chapter for a book other than the bound one. Shelf entries of type 26
     * decode readPosition, other shelf types read the legacy play-task JSON, and books not on the
     * shelf fall back to read history. A result without a chapter name is replaced by the cached
     * chapter JSON when a shelf entry exists; a named result goes to
     * ChapListCallback.updateChapter.
     */
    public ChapterBean getChapterForBook(int bookId) {
        if (mCurrentChapter != null && mCurrentChapter.mBookId == bookId) {
            return mCurrentChapter;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(bookId);
        ChapterBean bean = null;

        if (item != null) {
            // Type 13 returns null before the try, so its play-task file is not deleted.
            if (item.mType == 13) {
                return null;
            }
            try {
                boolean change = false;
                if (item.mType == 26) {
                    // readPosition joins chapterId, position and duration with _ or #. For
                    // example, 1024_35000_180000 gives chapter 1024 at 35000 of 180000 and is
                    // saved back as 1024#35000#180000. A # value is split the same way and saved
                    // as is, and fewer than three parts leave bean null.
                    if (!STR.isEmpty(item.mReadPosition) && (item.mReadPosition.contains("_")
                            || item.mReadPosition.contains("#"))) {
                        change = item.mReadPosition.contains("_");
                        String[] arrays = change ? item.mReadPosition.split("_") : item.mReadPosition.contains("#") ? item.mReadPosition
                                .split("#") : null;
                        if (arrays != null && arrays.length >= 3) {
                            bean = new ChapterBean();
                            bean.mBookId = item.mBookID;
                            bean.mBookName = item.mName;
                            bean.mChapterName = item.mCurChapName;
                            bean.mChapterId = Integer.parseInt(arrays[0]);
                            bean.mPosition = Integer.parseInt(arrays[1]);
                            bean.mDuration = Integer.parseInt(arrays[2]);
                            bean.mType = item.mType;
                        }
                        // 表示做了替换
                        if (change) {
                            item.mReadPosition = item.mReadPosition.replace("_", "#");
                        }
                        DBAdapter.getInstance().updateBook(item);
                    }
                } else {
                    // Other shelf types parse the OldPlayTask JSON at the play-task path; a
                    // missing provider or an empty file leaves bean null.
                    PathProvider pp = null;
                    try {
                        pp = DownloadLogicManager.getInstance().getPathProvider(item.mType);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    String content = null;
                    if (pp != null) {
                        content = FILE.read(pp.getPlayTaskerInfoPath(bookId));
                    }
                    if (!TextUtils.isEmpty(content)) {
                        OldPlayTask task = JSON.parseObject(content, OldPlayTask.class);
                        if (task != null) {
                            bean = new ChapterBean();
                            bean.mBookId = task.bookId;
                            bean.mChapterId = task.chapterId;
                            bean.mDuration = task.duration;
                            bean.mPosition = task.position;
                            bean.mBookName = task.bookName;
                            bean.mChapterName = task.chapterName;
                            bean.mType = item.mType;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs for every shelf entry that reaches the try, type 26 and parse errors
                // included, so the legacy play-task file is consumed by the first call.
                FILE.delete(DownloadLogicManager.getInstance().getPathProvider(item.mType).getPlayTaskerInfoPath(bookId));
            }
        } else {
            // 从阅读历史读取有声书保存的位置
            ReadHistoryModel model = ReadHistoryDB.getInstance().getHistoryByBookId(
                    String.valueOf(bookId));
            if (model != null) {
                try {
                    // History positions use only the underscore form with the same three fields; a
                    // parse error is printed and ends this branch.
                    if (model.isTingOrAlbum() && !STR.isEmptyNull(model.readposition)) {
                        String[] arrays = model.readposition.split("_");
                        bean = new ChapterBean();
                        bean.mBookId = model.getBookIdInt();
                        bean.mBookName = model.bookName;
                        bean.mChapterId = Integer.parseInt(arrays[0]);
                        bean.mPosition = Integer.parseInt(arrays[1]);
                        bean.mDuration = Integer.parseInt(arrays[2]);
                        bean.mType = model.type;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        try {
            // The cached ChapterBean JSON replaces a nameless result only for shelf entries; an
            // empty cache keeps the bean built above.
            if (bean == null || STR.isEmpty(bean.mChapterName)) {
                if (item != null) {
                    PathProvider pp = DownloadLogicManager.getInstance().getPathProvider(item.mType);
                    String content = null;
                    content = FILE.read(pp.getCachePath(bookId + ""));
                    if (!TextUtils.isEmpty(content)) {
                        bean = JSON.parseObject(content, ChapterBean.class);
                    }
                }
            } else {
                ChapListCallback.updateChapter(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }


    /**
     * A weight of 1 is replaced by WeightComparator.nextId() before insertion, so the listener
     * gets a place of its own in the ordered set.
     */
    public synchronized void addListener(PlayerListenerAdapter listener) {
        if (listener.getWeight() == 1) {
            listener.setWeight(WeightComparator.nextId());
        }
        mListeners.add(listener);
    }

    /**
     * bookId_chapterId keys known to be purchased, capped at maxRecords with the oldest dropped
     * first.
     */
    private CopyOnWriteArrayList<String> purchasedKeys = new CopyOnWriteArrayList<String>();

    /**
     * Only status 1 adds a key, but the size cap is enforced on every call.
     */
    public void recordPurchased(int bookId, int chapterId, int status) {
        if (status == 1) {
            final String k = bookId + "_" + chapterId;
            purchasedKeys.add(k);
        }

        if (purchasedKeys.size() > maxRecords) {
            purchasedKeys.remove(0);
        }
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Reports playState only for the bound chapter; any other ids read as stopped.
     */
    public int getStateOf(int bookId, int chapterId) {
        if (mCurrentChapter != null && mCurrentChapter.mBookId == bookId && mCurrentChapter.mChapterId == chapterId) {
            return playState;
        }
        return STATE_STOPPED;
    }

    /**
     * Returns the entry just before the bound chapter. For 10, 11, 12: current 11 gives 10,
     * current 10 gives null, and a current id missing from the list gives the last entry, 12.
     * playPreviousChapter and hasPreviousChapter use it.
     */
    public ChapterBean getNextChapter() {
        if (mChapterList == null || mCurrentChapter == null) {
            return null;
        }
        ChapterBean volume = null;
        int currentChapterId = mCurrentChapter.mChapterId;
        Iterator<ChapterBean> iterator = mChapterList.iterator();
        while (iterator.hasNext()) {
            ChapterBean book = iterator.next();
            if (book.mChapterId == currentChapterId) {
                return volume;
            }
            volume = book;
        }
        return volume;
    }

    /**
     * Sets state 5. For each listener it announces the fee load for bean and sends a state change
     * carrying the bound chapter, which may be a different object.
     */
    public synchronized void notifyLoadFeeTasker(final ChapterBean bean) {
        StatHelper.trace("onLoadFeeTasker");
        playState = 5;

        for (PlayerListener listener : mListeners) {
            listener.loadFeeTasker(bean);
            if (mPlayer != null) {
                listener.onPlayerStateChanged(mCurrentChapter, bookName, playState);
            }
        }
    }

    /**
     * Goes through playChapterById with a -1 fraction, so playback resumes from the saved position
     * with preview off.
     */
    public void playBookChapter(int bookId, int chapterId, int type, boolean needPlayFeeGuide) {
        playChapterById(bookId, chapterId, type, needPlayFeeGuide, false);
    }


    public void playChapter(ChapterBean bean) {
        playChapter(bean, false, "");
    }

    /**
     * 按 id 重新播放章节（类型取当前播放的类型），从存的位置接着放
     */
    void playChapter(int bookId, int chapterId) {
        play(bookId, chapterId, playType);
    }

    public synchronized void notifyLoadFeeTaskerFinish(ChapterBean bean) {
        StatHelper.trace("onLoadFeeTaskerFinish");
        for (PlayerListener listener : mListeners) {
            listener.loadFeeTaskerFinish(bean);
        }
    }

    /**
     * Re-requests fee data (from 9) at the current fraction, only when the bound chapter belongs
     * to bookId and the player is not in mode 0.
     */
    public void refreshFee(int bookId) {
        if (mCurrentChapter == null) {
            return;
        }
        if (bookId == mCurrentChapter.mBookId && mPlayer.getPlayMode() != 0) {
            requestFee(mCurrentChapter, mCurrentChapter.percent, 9);
        }
    }

    /**
     * 跳到下一章
     */
    public int playNextChapter() {
        // Returns -2 with no list, -1 with no bound chapter, 0 after starting the next chapter
        // from its saved position, and 1 at the end, where the foreground service is stopped.
        if (mChapterList == null || mChapterList.isEmpty()) {
            return -2;
        }
        if (mCurrentChapter == null) {
            return -1;
        }
        int currentId = mCurrentChapter.mChapterId;
        ChapterBean bean = getChapterAfter(currentId);
        if (bean != null) {
            play(bean.mBookId, bean.mChapterId, bean.mType);
            ChapListCallback.updateChapter(bean);
            onChapterPrepared(bean);
            return 0;
        } else {
            stopService();
            bean = mChapterList.get(mChapterList.size() - 1);

            return 1;
        }
    }



    /**
     * 跳到上一章
     */
    public int playPreviousChapter() {
        // Same return codes as playNextChapter, using the entry before the bound chapter.
        if (mChapterList == null || mChapterList.isEmpty()) {
            return -2;
        }
        if (mCurrentChapter == null) {
            return -1;
        }
        ChapterBean previousBook = getNextChapter();
        if (previousBook != null) {
            play(previousBook.mBookId, previousBook.mChapterId, previousBook.mType);
            ChapListCallback.updateChapter(previousBook);
            onChapterReady(previousBook);
            return 0;
        } else {
            stopService();
            return 1;
        }
    }

    /**
     * Sends the stop-foreground action to VoiceService; startService2 sends the matching start
     * action, and playChapter calls it before binding a chapter.
     */
    public synchronized void stopService() {
        Intent intent = new Intent(APP.getAppContext(), VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.stopforground");
        APP.getAppContext().startService(intent);
    }

    public synchronized void removeListener(PlayerListenerAdapter listener) {
        mListeners.remove(listener);
    }

    /**
     * The second argument lands in the preview parameter of the three-argument form, so true binds
     * the chapter without starting playback.
     */
    public void playChapter(ChapterBean chapter, boolean seek) {
        playChapter(chapter, seek, "");
    }

    /**
     * Main entry for starting or resuming a chapter. If native playback is already running, the
     * player is started again and the bean is ignored entirely. The bean must be non-null here,
     * because mType is read without a check.
     */
    public void playChapter(ChapterBean bean, boolean preview, String seekFrom) {
        if (isNativePlaying()) {
            if (this.mPlayer != null) {
                this.mPlayer.start();
            }
        } else {
            // Nothing is started while the login screen is in front.
            Activity current = APP.getCurrActivity();
            if (current != null && current.getClass() == LoginActivity.class) {
                return;
            }

            this.ensureMediaButtonReceiver();
            startService2(APP.getAppContext());

            if (mChapterList == null) {
                mChapterList = new ArrayList<ChapterBean>();
            }

            if (errorCodes == null) {
                errorCodes = new HashSet<>();
            }
            // Quality retries start fresh for every play request.
            errorCodes.clear();

            // Moving from a bound chapter to a different one first records listening time through
            // AdEntryManager.
            if (mCurrentChapter != null && bean != null && !isCurrentChapter(bean.mBookId, bean.mChapterId)) {
                LOG.I(CLUB_TAG, "切换到新章节,记录阅读时间");
                AdEntryManager.recordReadTime(System.currentTimeMillis(), "listen", "" + bean.getBookId(), this.bookName, bean.getChapterId());
            }

            this.playType = bean.mType;
            // -1 is the sentinel set by playChapterById, meaning resume from the saved position.
            // Saved 30000 of 90000 with seekBy 15000 gives (30000 + 15000) / 90000 = 0.5. A result
            // of 1 or more becomes 1 when seeking, and 0 otherwise so a finished chapter restarts.
            if (bean.percent == -1.0f) {
                // An id-only request for the chapter already bound while the player is in status 3
                // is ignored.
                if (isCurrentChapter(bean.mBookId, bean.mChapterId) && this.mPlayer.getStatus() == 3) {
                    return;
                }

                bean.percent = 0.0f;
                ChapterBean exists = this.getChapterForBook(bean.mBookId);
                if (exists != null && exists.mChapterId == bean.mChapterId) {
                    bean.percent = (float) (exists.mPosition + bean.seekBy) * 100.0f / (float) exists.mDuration * 0.01f;
                }

                if (bean.percent >= 1.0f) {
                    bean.percent = bean.seekBy != 0 ? 1.0f : 0.0f;
                }
            }



            // When switching chapters with the player in status 1, 3 or 4, it is stopped at once
            // and no pause is needed. In all other cases a later pause is wanted unless a tip
            // (mode 2) is playing.
            this.switchingChapter = !this.isCurrentChapter(bean.mBookId, bean.mChapterId);
            boolean needPause;
            if (this.mPlayer.getStatus() != 4 && this.mPlayer.getStatus() != 3 && this.mPlayer.getStatus() != 1 || !this.switchingChapter) {
                needPause = this.mPlayer.getPlayMode() != 2;
            } else {
                this.mPlayer.stop();
                needPause = false;
            }

            // A chapter not yet listed is appended as is; a listed one keeps its object and takes
            // over the request's fraction and flags.
            ChapterBean chapter = this.findChapter(bean.mBookId, bean.mChapterId);
            if (chapter == null) {
                this.mChapterList.add(bean);
                chapter = bean;
            } else {
                chapter.percent = bean.percent;
                chapter.checkNet = bean.checkNet;
                chapter.playFree = bean.playFree;
                chapter.needPlayFeeGuide = bean.needPlayFeeGuide;
            }

            ChapterBean currentChapter = mCurrentChapter;

            // 同一本书切换到其他章节，且当前章节已购买时，需要付费引导
            if (currentChapter != null) {
                if (currentChapter.mBookId == bean.mBookId && currentChapter.mChapterId != bean.mChapterId
                        && currentChapter.isBuy == 1) {
                    chapter.needPlayFeeGuide = true;
                }
            }

            // The temp file path is recomputed on every request from the chapter's type, and the
            // file checks below use it.
            chapter.mFilePath = DownloadLogicManager.getInstance().getPathProvider(chapter.mType).getTempFilePath(
                    chapter.mBookId + "", chapter.mChapterId);
            if (!TextUtils.isEmpty(bean.mBookName)) {
                this.bookName = bean.mBookName;
            }

            this.pausedByUser = false;
            this.playBookId = chapter.mBookId;
            this.playChapterId = chapter.mChapterId;
            this.mCurrentChapter = chapter;
            // Position is derived from the fraction: duration 200000 at 0.3 gives 60000.
            this.mCurrentChapter.mPosition = (int) ((float) this.mCurrentChapter.mDuration * this.mCurrentChapter.percent);
            this.finishLoadPlayTask(this.mCurrentChapter);
            // A newly bound chapter starts with no remembered DRM failure.
            this.lastPlayKey = null;
            // Preview only binds the chapter, resets the timing selection and cancels pending
            // player work.
            if (preview) {
                PluginRely.setTimeSelectIndex(0);
                PluginRely.setTimingByPlayChapter(0, 0);
                this.mPlayer.cancelPending();
            } else {
                AdEntryManager.listenStartTime = System.currentTimeMillis();
                AdEntryManager.listenBookId = this.getCurrentChapter().getBookId() + "";
                AdEntryManager.listenBookName = this.bookName;
                if (this.getCurrentChapter() != null) {
                    AdEntryManager.listenChapterId = this.getCurrentChapter().getChapterId();
                }
                AdEntryManager.listenPaused = false;

                int status = this.mPlayer.getStatus();
                float percent = chapter.percent;
                // In mode 1 the fraction is rescaled to the clip: 0.1 of a 600000 chapter with a
                // 120000 clip becomes 0.1 * 600000 / 120000 = 0.5.
                if (this.mPlayer.getPlayMode() == 1 && chapter.preAudioDuration != 0) {
                    percent = chapter.percent * (float) chapter.mDuration / (float) chapter.preAudioDuration;
                }

                // A bound chapter with a fraction of at most 1 and a loaded, non-idle player
                // (status 3 or 4) is sought in place.
                if (isCurrentChapter(chapter.mBookId, chapter.mChapterId) && percent <= 1.0f && (status == 3 || status == 4) && !this.mPlayer.isIdle()) {
                    this.mPlayer.seekAndPlay(percent, seekFrom);
                } else if (!FILE.isExist(chapter.mFilePath) && this.isNotRecorded(chapter.mBookId, chapter.mChapterId)) {
                    if (Device.getNetType() != -1) {
                        if (this.mCurrentChapter.isPreview) {
                            if (this.mCurrentChapter.preAudioDuration > 0 && this.mCurrentChapter.percent * (float) this.mCurrentChapter.mDuration >= (float) this.mCurrentChapter.preAudioDuration && this.mPlayer.getPlayMode() != 2) {
                                this.mPlayer.stop();
                            }
                        }
                    } else {
                        this.mPlayer.stop();
                    }

                    // Both fee calls below use from 7; mCurrentChapter and chapter are the same
                    // object at this point.
                    this.mPlayer.clearListeners();
                    this.switchingChapter = false;
                    if (this.autoDownload && Device.getNetType() != -1 && Device.getNetType() != 3) {
                        this.requestFee(this.mCurrentChapter, this.mCurrentChapter.percent, 7);
                    } else {
                        this.requestFee(chapter, chapter.percent, 7);
                    }
                } else {
                    // Otherwise playback uses the file or a stored token: pause first if needed,
                    // end the switch, and use from 2 for free plays and 1 otherwise.
                    if (needPause) {
                        this.mPlayer.pause();
                    }

                    this.switchingChapter = false;
                    int from = chapter.playFree ? 2 : 1;
                    if (chapter.checkNet) {
                        this.playWithNetworkCheck(this.mCurrentChapter, chapter.percent, from);
                    } else {
                        this.prepareAndPlay(this.mCurrentChapter, chapter.percent, from);
                    }
                }
            }
        }
    }

    /**
     * Checks both the user-prefixed and the plain key forms written by recordPlayed.
     */
    private boolean isNotRecorded(int bookId, int chapterId) {
        return !recordedKeys.contains(Account.getInstance().getUserName() + "_" + bookId + "_" + chapterId) && !recordedKeys.contains(bookId + "_" + chapterId);
    }

    /**
     * Set in playChapter when the request targets a different chapter and cleared once a play or
     * fee request is issued; updatePlayState stays quiet while it is set.
     */
    private boolean switchingChapter;


    /**
     * Maps a tip code to a bundled asset and plays it locally after pausing the chapter. Unknown
     * codes play nothing but still clear released. tipShowing stays set until onCompletion sees
     * mode 2 or release runs.
     */
    public void playTip(int tipCode, boolean reportEvent) {
        if (mPlayer == null) {
            return;
        }
        String path = null;
        boolean loop = false;
        switch (tipCode) {
            case TIP_NEED_FEE:
                path = "asset://guide_need_fee";
                break;
            case TIP_BOOK_END:
                path = "asset://voice_book_end";
                break;
            case TIP_TIME_EXHAUSTED:
                path = "asset://unlock_time_reading_time_exhausted";
                break;
            case TIP_COIN:
                loop = true;
                path = "asset://voice_coin_tip.mp3";
                break;
            case PlayerController2.MODE_PREVIEW:
                path = "asset://voice_guide";
                break;
            default:
                break;
        }

        released = false;
        if (!STR.isEmpty(path)) {
            tipShowing = true;
            mPlayer.pause();
            mPlayer.playLocal(path, reportEvent, loop);
        }
    }

    /**
     * While set, a mode 0 completion does not advance to the next chapter.
     */
    private volatile boolean tipShowing;

    /**
     * The key joins playBookId with the bean's chapter id, for example 123_456. A cached key
     * answers at once; otherwise the stored asset's status is recorded, and 1 means purchased. A
     * null bean or a chapter without an asset counts as not purchased.
     */
    public boolean checkPurchased(ChapterBean bean) {
        if (bean == null) {
            return false;
        }
        final String key = playBookId + "_" + bean.mChapterId;
        if (purchasedKeys != null && purchasedKeys.contains(key)) {
            return true;
        }
        boolean purchased = false;
        if (!TextUtils.isEmpty(key)) {
            AlbumDownloadService downloadService = null;
            try {
                downloadService = DownloadLogicManager.getInstance().getDownloadService(bean.mType);
            } catch (Exception e) {
                LOG.e(e);
            }
            AlbumAssetBean asset = null;
            if (downloadService != null) {
                asset = downloadService.getAlbumAsset(playBookId, bean.mChapterId);
            }
            if (asset != null) {
                recordPurchased(playBookId, bean.mChapterId, asset.mStatus);
                if (asset.mStatus == 1) {
                    purchased = true;
                }
            }
        }
        return purchased;
    }

    /**
     * 章节能否播放：已购买（或已记录为已购买）
     */
    public boolean isChapterPlayable(ChapterBean bean) {
        return checkPurchased(bean);
    }

    /**
     * True only for the bound chapter while the state is 3.
     */
    public boolean isPlayingChapter(int mBookId, int mChapterId) {
        if (mCurrentChapter == null) {
            return false;
        }
        return mCurrentChapter.mBookId == mBookId
                && mCurrentChapter.mChapterId == mChapterId && getPlayState() == STATE_PLAYING;
    }


    public boolean hasChapters() {
        return chaptersLoaded;
    }

    public boolean hasNextChapter() {
        return getFollowingChapter() != null;
    }

    /**
     * Ignores rapid repeat taps and does nothing when no entry precedes the bound chapter.
     */
    @Override
    public void previous() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        boolean hasNext = hasPreviousChapter();
        if (!hasNext) {
            return;
        }
        playPreviousChapter();
    }

    /**
     * Ignores rapid repeat taps and does nothing when no entry follows the bound chapter.
     */
    @Override
    public void next() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        boolean hasNext = hasNextChapter();
        if (!hasNext) {
            return;
        }
        playNextChapter();
    }

    /**
     * Plays by ids without the fee-guide flag, resuming from the saved position.
     */
    @Override
    public void play(int bookId, int chapterId, int sourceType) {
        playBookChapter(bookId, chapterId, sourceType, false);
    }

    /**
     * Handles message 412, a rejected DRM token for the bound chapter. Auto-order books re-request
     * the fee at once at the current fraction; other books get a dialog built from the message's
     * error text, login flag and DRM status. Any other message returns false.
     */
    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 412:
                    // The fraction is captured now and reused when the dialog's confirm button
                    // later re-requests the fee.
                    final float percent = mCurrentChapter.mPosition * 100.0f / mCurrentChapter.mDuration * 0.01f;
                    boolean autoOrder = AutoOrderManager.isAutoOrderBook(playBookId);
                    if (!autoOrder) {
                        Resources res = APP.getAppContext().getResources();
                        String error = res.getString(R.string.tip_openbook_fail_drm_usr_invalid);
                        boolean unlogin = false;
                        int drm_status = 0;
                        if (msg.getData() != null) {
                            error = msg.getData().getString("KEY_TOKEN_INVALID_MSG");
                            unlogin = msg.getData().getBoolean("KEY_TOKEN_UN_LOGIN");
                            drm_status = msg.getData().getInt("KEY_DRM_STATUS");
                        }
                        final ActivityBase activity = (ActivityBase) APP.getCurrActivity();

                        // Without a foreground activity the message counts as handled, and nothing
                        // is shown or retried.
                        if (null == activity) {
                            return true;
                        }

                        String content = error;
                        String left = res.getString(R.string.btn_cancel);
                        String center = "";
                        String right = res.getString(R.string.btn_login);
                        // Logged-out users get a login button; others get the DRM positive label.
                        if (!unlogin) {
                            right = res.getString(R.string.drm_error_dialog_positive);
                        }
                        // drmDetailMode is reset for each dialog and read only when a dialog
                        // button is pressed.
                        drmDetailMode = false;
                        // Status 1 adds a middle button and 2 keeps two buttons. Status 3 shows a
                        // single button in detail mode and logs an exposure event whose biz type
                        // is knowledge_pay for type 27 and treader otherwise.
                        if (1 == drm_status) {
                            center = res.getString(R.string.drm_error_dialog_neutral);
                        } else if (2 == drm_status) {
                            // 无需中间按钮
                        } else if (3 == drm_status) {
                            right = res.getString(R.string.drm_error_dialog_single_btn);
                            drmDetailMode = true;
                            left = "";
                            String resType = "treader";
                            if (playType == 27) {
                                resType = "knowledge_pay";
                            }
                            Map<String, String> params = new ArrayMap<>();
                            params.put("page_type", "detail");
                            params.put("biz_type", resType);
                            params.put("page_key", String.valueOf(playBookId));
                            params.put("page_name", bookName);
                            params.put("cli_res_type", "expose");
                            params.put("cli_res_id", tokenType);
                            params.put("cli_res_name", "drm弹窗");
                            BEvent.showEvent(params, true, null);

                        }
                        activity.getAlertDialogController().setListenerResult(
                                new IDefaultFooterListener() {
                                    @Override
                                    public void onEvent(int msgWhat, Object msgObj) {
                                        // Button 13 opens the VIP page. Button 11 outside detail
                                        // mode deletes the stored chapter file and re-requests the
                                        // fee. In detail mode, 11 logs a click and then, like
                                        // every other button, reports playback stopped.
                                        if (msgWhat == 13) {
                                            String url = Util.pinUrlParam(URL.appendURLParamNoSign(
                                                    MineUrls.URL_VIP), "pk=CLI_my_vip&pca=reading");
                                            EntranceRouter.openUrl(activity, url, false,
                                                    false);
                                        } else {
                                            boolean confirmed = msgWhat == 11;
                                            if (confirmed && !drmDetailMode) {
                                                FILE.delete(DownloadLogicManager.getInstance().getPathProvider(playType).getFilePath(playBookId + "", playChapterId));
                                                requestFee(mCurrentChapter, percent, 1);
                                            } else {
                                                if (confirmed && drmDetailMode) {
                                                    String resType = "treader";
                                                    if (playType == 27) {
                                                        resType = "knowledge_pay";
                                                    }
                                                    Map<String, String> params1 = new ArrayMap<>();
                                                    params1.put("page_type", "detail");
                                                    params1.put("biz_type", resType);
                                                    params1.put("page_key", String.valueOf(playBookId));
                                                    params1.put("page_name", bookName);
                                                    params1.put("cli_res_type", "know");
                                                    params1.put("cli_res_id", tokenType);
                                                    params1.put("cli_res_name", "drm弹窗");
                                                    BEvent.clickEvent(params1, true, null);
                                                }
                                                notifyPlaybackStopped(playBookId, playChapterId);
                                            }
                                        }
                                    }
                                });
                        activity.getAlertDialogController().showDialog(APP.getCurrActivity(), content, res
                                .getString(R.string.tts_dlg_restmind_title), left, center, right, true, false);
                        return true;
                    }
                    requestFee(mCurrentChapter, percent, 1);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Stored here and forwarded to the player.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        mPlayer.setSpeed(speed);
    }

    /**
     * Only forgets the component; the AudioManager registration stays, and the next
     * ensureMediaButtonReceiver registers again.
     */
    public void clearMediaButton() {
        if (mediaButtonComponent != null) {
            mediaButtonComponent = null;
        }
    }

    /**
     * Adopts the caller's list object directly. The chapter count is pushed only for a non-empty
     * list, and a non-empty name replaces bookName. chaptersLoaded ends true only for a non-empty
     * list.
     */
    public void setChapterList(List list, String name) {
        this.mChapterList = list;
        if (!Util.isEmpty(list)) {
            ChapListCallback.updateChapterCount(getCurrentChapter(), mChapterList.size());
        }
        if (!TextUtils.isEmpty(name)) {
            bookName = name;
        }

        this.chaptersLoaded = mChapterList != null && mChapterList.size() > 0;
    }

    /**
     * With no bound chapter this starts the given one. Otherwise it seeks the running player by
     * chapter.seekBy and ignores the rest of the bean.
     */
    public void seekChapter(ChapterBean chapter) {
        if (mCurrentChapter == null) {
            playChapter(chapter);
        } else {
            this.mPlayer.seekBy(chapter.seekBy);
        }

    }

    public void setPauseDelay(int delay) {
        this.mPlayer.setPauseDelay(delay);
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    /**
     * Returns true when a retry was started, which makes notifyMediaError hide the error. A
     * failure whose key equals lastPlayKey is reported with scene_reason 3, its file is deleted,
     * and false is returned. Otherwise the file is deleted and one of two retries runs: for code
     * 406 the DRM clock is resynced and the chapter replayed, and for anything else a token-only
     * request for the resolved quality goes to DrmTokenListener along with errorKey.
     */
    public boolean handlePlayError(ZLError error) {
        String errorKey = playBookId + "_" + playChapterId + "_play";
        boolean repeat = false;
        if (lastPlayKey != null && lastPlayKey.equals(errorKey)) {
            repeat = true;
        }
        if (repeat) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("book_id", String.valueOf(playBookId));
            params.put("chapter_id", String.valueOf(playChapterId));
            params.put("res_type", "bookClub");
            if (null != error) {
                params.put("scene_reason_code", String.valueOf(error.code));
                params.put("error_msg", error.toString());
            }
            params.put("scene_reason", String.valueOf(3));
            ReportConfig.report(ReportField.OPEN_BOOK, params);
            FILE.delete(DownloadLogicManager.getInstance().getPathProvider(playType).getFilePath(playBookId + "", playChapterId));
        } else {
            try {
                FILE.delete(DownloadLogicManager.getInstance().getPathProvider(playType).getFilePath(playBookId + "", playChapterId));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //时间戳不对, 同步时间后重新播放
            if (error != null && error.code == 406) {
                // On success, both native clocks take the returned timestamp and replayCurrent
                // runs on the main handler. On failure, only the phone time in seconds is set and
                // nothing is replayed.
                DRMHelper helper = new DRMHelper();
                helper.setDRMTimeStampListener(new IDRMTimeStampListener() {

                    @Override
                    public void onError(String url) {
                        aac.setPhoneCurtTime(System.currentTimeMillis() / 1000);
                    }

                    @Override
                    public void onComplete(String timeStamp) {
                        core.setMemTime(timeStamp);
                        aac.setMemTime(timeStamp);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                replayCurrent();
                            }
                        });
                    }
                });
                helper.getTimeStamp();
            } else {
                // A negative quality means the retries are used up, so the error goes on to the
                // listeners.
                int quality = resolveQuality(error);
                if (quality < 0) {
                    return false;
                }
                HttpChannel channel = new HttpChannel();
                channel.setOnHttpEventListener(new DrmTokenListener(this, errorKey, quality));
                // An empty token type becomes 3 for this request and stays so afterwards.
                if (STR.isEmpty(tokenType)) {
                    tokenType = "3";
                }
                // The query carries the type, the ids, single mode, token-only and the token type,
                // plus the VIP code when set and the bookstore plugin version. The request body
                // comes from DownloadUrlBuilder with the chosen quality.
                StringBuilder builder = new StringBuilder(URL.appendURLParam(URL.URL_VOICE_BATCH_FEE));
                builder.append("&reqType=").append(mCurrentChapter.mType)
                        .append("&id=").append(playBookId)
                        .append("&programId=").append(playChapterId)
                        .append("&fromType=").append("single")
                        .append("&onlyToken=").append(1)
                        .append("&type=").append(tokenType);
                if (!STR.isEmptyNull(vipCode)) {
                    builder.append("&vipCode=").append(vipCode);
                }
                builder.append("&plug=").append(PluginManager.getBookStoreVersion());

                byte[] data = DownloadUrlBuilder.buildQuery(mCurrentChapter.mType, playBookId, playChapterId, quality)
                        .getBytes();
                channel.getUrlString(builder.toString(), data);
            }
        }
        return !repeat;
    }

    public synchronized void startService2(Context context) {
        Intent intent = new Intent(APP.getAppContext(), VoiceService.class);
        intent.setAction("com.torbedor.ireader.voice.startforground");
        APP.getAppContext().startService(intent);
    }

    /**
     * Reports playState only when the bound chapter belongs to bookId; any other book reads as
     * stopped.
     */
    public int getStateForBook(int bookId) {
        if (mCurrentChapter != null && mCurrentChapter.mBookId == bookId) {
            return playState;
        }
        return STATE_STOPPED;
    }

    public int getBookPlayState(int bookId) {
        return getStateForBook(bookId);
    }

    public int getPlayState(int bookId) {
        return getStateForBook(bookId);
    }

    /**
     * Builds a bare bean with fraction -1 so playChapter resumes from the saved position. asView
     * becomes needPlayFeeGuide, and isPlayOrder becomes the preview flag, so true binds without
     * playing.
     */
    public void playChapterById(int bookId, int chapterId, final int sourceType,
                                boolean asView, boolean isPlayOrder) {
        ChapterBean bean = new ChapterBean();
        bean.mBookId = bookId;
        bean.mChapterId = chapterId;
        bean.mType = sourceType;
        bean.percent = -1F;
        bean.needPlayFeeGuide = asView;
        playChapter(bean, isPlayOrder);
    }

    public boolean hasPreviousChapter() {
        return getNextChapter() != null;
    }

    /**
     * 停止播放并停止前台服务
     */
    public void release() {
        // A user pause is recorded even when already released. The player and service are stopped
        // only once, and tipShowing is cleared. playTip clears released, so a later release works
        // again; errors are logged rather than thrown.
        pausedByUser = true;
        try {
            if (released) {
                return;
            }
            mPlayer.stop();
            stopService();
            released = true;
            tipShowing = false;
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.e(e);
        }
    }

    /**
     * With no bound chapter it only reports a stop for the last ids. Otherwise it flags the pause
     * for AdEntryManager, records listening time and pauses the player.
     */
    @Override
    public void pause() {
        pausedByUser = true;
        if (mCurrentChapter == null) {
            notifyPlaybackStopped(playBookId, playChapterId);
        } else {
            AdEntryManager.listenPaused = true;
            if (getCurrentChapter() != null) {
                // 记录保存阅读时间
                AdEntryManager.recordReadTime(System.currentTimeMillis(), "listen", getCurrentChapter().getBookId() + "", bookName, getCurrentChapter().getChapterId());
            }
            mPlayer.pause();
        }
    }

    /**
     * When nothing is bound, or the state for playBookId is already stopped, listeners just get a
     * stop. Otherwise listening time is recorded, AdEntryManager's listening fields are reset and
     * the player is stopped. The foreground service is stopped in both cases.
     */
    @Override
    public void stop() {
        pausedByUser = true;
        if (mCurrentChapter == null || getStateForBook(playBookId) == STATE_STOPPED) {
            notifyPlaybackStopped(playBookId, playChapterId);
        } else {
            if (getCurrentChapter() != null) {
                // 记录保存阅读时间
                AdEntryManager.recordReadTime(System.currentTimeMillis(), "listen", getCurrentChapter().getBookId() + "", bookName, getCurrentChapter().getChapterId());
            }
            AdEntryManager.listenStartTime = 0;
            AdEntryManager.listenBookId = "";
            AdEntryManager.listenBookName = "";
            AdEntryManager.listenChapterId = 0;
            AdEntryManager.listenPaused = false;
            mPlayer.stop();
        }
        stopService();
    }

    /**
     * 停止播放，播放状态置为 state（如 4：播放取消）；notify 为 true 时通知监听者
     */
    public void stopPlaying(int state, boolean notify) {
        // Stops the player first, then stores the given state and optionally broadcasts it.
        pausedByUser = true;
        mPlayer.stop();
        notifyState(state, notify);
    }

    /**
     * 设置播放状态；notify 为 true 且有当前章节时通知监听者
     */
    public synchronized void notifyState(int state, boolean notify) {
        playState = state;
        if (notify && mCurrentChapter != null) {
            for (PlayerListener listener : mListeners) {
                listener.onPlayerStateChanged(mCurrentChapter, bookName, playState);
            }
        }
    }

    /**
     * 别的播放器（听书）要开始了：停掉有声书的播放
     */
    public void stopOtherPlayers() {
        // Any state other than 0 triggers stop, including the fee-loading state 5 and state 4.
        if (getPlayState() != STATE_STOPPED) {
            stop();
        }
    }

    private void onChapterPrepared(ChapterBean bean) {
    }

    private void onChapterReady(ChapterBean bean) {
    }

    /**
     * bookId_chapterId keys, plain or user-prefixed, of chapters recorded as played, capped at
     * maxRecords. playChapter sends a chapter that is neither downloaded nor recorded straight to
     * a fee request.
     */
    private CopyOnWriteArrayList<String> recordedKeys = new CopyOnWriteArrayList<String>();
    private final int maxRecords = 2000;

    /**
     * Receives every mPlayer event and turns it into bound-chapter fields, playState changes and
     * listener calls.
     */
    private PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onBufferingUpdate(int state) {
            updatePlayState(state);
        }

        @Override
        public void onProgress(int percent, int position, int duration) {
            // In preview mode progress is measured against the whole chapter: position 30000 of a
            // 600000 chapter reports 5 percent and the full duration rather than the clip's.
            if (mPlayer.getPlayMode() == 1) {
                if (mCurrentChapter != null && mCurrentChapter.mDuration != 0) {
                    percent = (int) (position * 100 / mCurrentChapter.mDuration);
                    duration = mCurrentChapter.mDuration;
                }
            }
            // The stored fraction is position over duration (45000 of 180000 gives 0.25), which
            // playChapter and requestFee later reuse.
            mCurrentChapter.mPosition = position;
            mCurrentChapter.mDuration = duration;
            mCurrentChapter.percent = mCurrentChapter.mPosition * 1.0f / mCurrentChapter.mDuration;
            for (PlayerListener listener : mListeners) {
                listener.onPlayPositionChanged(mCurrentChapter, percent);
            }
        }

        @Override
        public void onPlayStateChanged(final int state) {
            // The value delivered here is stored as buffering progress and forwarded as such.
            mCurrentChapter.mBufferingProgress = state;
            for (PlayerListener listener : mListeners) {
                listener.onBufferingProgressChanged(mCurrentChapter, state);
            }

        }

        @Override
        public void onDurationChanged(final int duration) {
            StatHelper.trace("onParepared");
            // Mode 0 adopts the decoded duration; mode 1 reports the chapter's full duration
            // instead of the clip's; other modes pass the value through without storing it.
            int halfWayDuration = duration;
            if (mPlayer.getPlayMode() == 0) {
                mCurrentChapter.mDuration = halfWayDuration;
            } else if (mPlayer.getPlayMode() == 1) {
                halfWayDuration = mCurrentChapter.mDuration;
            }
            for (PlayerListener listener : mListeners) {
                listener.onMediaParepared(mCurrentChapter, halfWayDuration);
            }
        }

        @Override
        public void onError(Exception e) {
            if (mCurrentChapter != null) {
                notifyMediaError(mCurrentChapter.mBookId, mCurrentChapter.mChapterId, e);
            }
        }

        @Override
        public void onCompletion(final boolean finished) {
            // Advancing requires a finished completion with under 1 ms left, for example position
            // 180000 of 180000.
            boolean toNext = false;
            if (finished && mCurrentChapter != null) {
                if (mCurrentChapter.mDuration - mCurrentChapter.mPosition < 1) {
                    toNext = true;
                }
            }
            for (PlayerListener listener : mListeners) {
                listener.onCompletion(mCurrentChapter);
            }
            boolean isSameChapter = isSameCurrent();

            // A finished clip drops the state to 0 through updatePlayState, or 4 while in mode 2.
            if (finished) {
                onBufferingUpdate(0);
            }

            // Preview clip ended: play the guide tip and set the fraction to the clip's end
            // (120000 of 600000 gives 0.2). Then request the fee from 8, report that position and
            // mark the chapter cancelled.
            if (mPlayer.getPlayMode() == 1) {
                playTip(PlayerController2.MODE_PREVIEW, false);
                if (mCurrentChapter != null) {
                    requestFee(mCurrentChapter, mCurrentChapter.percent = mCurrentChapter.preAudioDuration * 1.0f / mCurrentChapter.mDuration,
                            8);
                    onProgress((int) (mCurrentChapter.percent * 100.0f), mCurrentChapter.preAudioDuration, mCurrentChapter.mDuration);
                    notifyPlaybackCancelled(mCurrentChapter.mBookId, mCurrentChapter.mChapterId);
                }
            } else if (mPlayer.getPlayMode() == 0) {
                // Normal playback advances only when finished, a following chapter exists and no
                // tip is pending. isSameChapter becomes the preview flag of the next play, and in
                // every other case the service stops.
                ChapterBean next = getChapterAfter(mCurrentChapter.mChapterId);
                // 正常播放完毕
                if (next != null && toNext && !tipShowing) {
                    playChapterById(next.mBookId, next.mChapterId, next.mType, false, isSameChapter);
                    ChapListCallback.updateChapter(next);
                } else {
                    stopService();
                }
            } else if (mPlayer.getPlayMode() == 2) {
                // A tip sound ended: clear the flag and, when it finished, continue with the
                // following chapter.
                tipShowing = false;
                if (finished) {
                    ChapterBean next = getChapterAfter(mCurrentChapter.mChapterId);
                    if (next != null) {
                        playChapterById(next.mBookId, next.mChapterId, next.mType, false, isSameChapter);
                        ChapListCallback.updateChapter(next);
                    } else {
                        stopService();
                    }
                } else {
                    stopService();
                }
            } else {
                stopService();
            }
        }
    };

    /**
     * Never vetoes the change, since both hooks return false. After a change it stops playback on
     * the main handler and adopts the new user. It forgets the failure key when the user differs
     * and clears every listed chapter's URL and token, so the next play fetches them again from
     * the stored asset or a fee request.
     */
    private final IAccountChangeCallback accountListener = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldUserId, String newUserId) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(final String oldUserId, final String newUserId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stop();
                    accountId = newUserId;
                    if (!TextUtils.equals(oldUserId, newUserId)) {
                        lastPlayKey = null;
                    }

                    if (mChapterList != null) {
                        for (ChapterBean bookVo : mChapterList) {
                            bookVo.mMediaUrl = null;
                            bookVo.mToken = null;
                        }
                    }
                }
            });
            return false;
        }
    };

    /**
     * Only the timer's end acts: a playing player is paused and a toast is shown.
     */
    private SleepTimer.ClockTimerListener clockListener = new SleepTimer.ClockTimerListener() {
        @Override
        public void clockTimer(long duration) {
        }

        @Override
        public void clockTimerFinish() {
            if (mPlayer.isPlaying()) {
                pause();
                APP.showToast("\u5b9a\u65f6\u7ed3\u675f\uff0c\u5173\u95ed\u8bed\u97f3\u6717\u8bfb");
            }
        }
    };

    /**
     * Forwards call-state changes to handlePhoneState.
     */
    private IPhoneStateChangeListener phoneStateListener = new IPhoneStateChangeListener() {

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            handlePhoneState(state, phoneNumber);
        }
    };

    /**
     * 当前是否在通话中
     */
    private boolean inCall;

    /**
     * 是否为通话pause
     */
    private boolean pausedForCall;

    /**
     * Created in the constructor with phoneStateListener and held for the lifetime of the
     * instance.
     */
    private PhoneStateChangeManager phoneStateManager;

}
