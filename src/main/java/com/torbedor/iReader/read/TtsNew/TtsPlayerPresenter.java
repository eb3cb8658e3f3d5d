/*
 * Drives the text-to-speech player page: it opens or reattaches a shared TtsEntryUtils session for
 * a book, publishes book, chapter, play-state, speed and download data to the fragment through
 * LiveValue fields, and turns user actions into player calls such as seeks, chapter jumps and
 * downloads. onCreate must run first because it builds the LiveValues and both ad loaders;
 * onViewCreated then opens the session, and initPlayer binds listeners and starts fee,
 * sound-config and cloud-progress requests. A bottom feed ad refreshes on a main-looper Handler
 * timer that onResume starts and onPause stops. release and onDestroy detach observers and
 * loaders.
 */
package com.torbedor.iReader.read.TtsNew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.dj.cihuai.R;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.dj.cihuai.listener.PluginUpdateCallback;
import com.dj.cihuai.listener.RelationInfoCallback;
import com.dj.cihuai.listener.TtsProgressCallback;
import com.dj.cihuai.listener.TtsStateListener;
import com.dj.cihuai.callback.TtsCallback;
import com.dj.cihuai.listener.VoiceRecommendedCallback;
import com.dj.cihuai.observer.ChapterDocument;
import com.dj.cihuai.observer.TaskInfo;
import com.dj.cihuai.playerpatch.PlayerPatchAd;
import com.dj.cihuai.playerpatch.SoundConfigFetcher;
import com.dj.cihuai.playerpatch.TtsRecommendFetcher;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.ad.video.VideoAdManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.cloud3.vo.CloudBookBean;
import com.torbedor.iReader.cloud3.vo.ResultCallback;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadEvent;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadListener;
import com.torbedor.iReader.core.serializedEpub.EpubKeys;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.task.EpubDownloadTasks;
import com.torbedor.iReader.core.serializedEpub.task.EpubTaskManager;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginBase;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.TTSPlugin;
import com.torbedor.iReader.plugin.dync.DyncHelper;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.DownloadableBook;
import com.torbedor.iReader.read.Book.LocalBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.SoundConfigBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.bean.VoiceRecommended;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.ui.view.TtsSyncDialog;
import com.torbedor.iReader.read.TtsNew.utils.LiveValue;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsPluginUpdater;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.Fetcher.ReadFeeFetcher;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.task.BookPushClaimer;
import com.torbedor.iReader.task.gold.task.GoldPushTask;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.SVip;
import com.torbedor.iReader.ui.fetcher.VipBean;
import com.torbedor.iReader.ui.fetcher.VipFetcher;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.DialogClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.voice.media.MediaPlayerManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 听书播放页Presenter
 */
public class TtsPlayerPresenter extends FragmentPresenter<TTSPlayerFragment> implements SoundConfigFetcher.ResultListener {

    private static final String  TAG                      = "TTS_PlayerPage";
    /**
     * Static, so shared by every presenter instance; trackPlayerEnter stores the chapter id text
     * it reports here each time the page resumes.
     */
    public static        String  chaptersId               = "";

    /**
     * 播放页bean数据对象 [TTSSaveBean类型]
     */
    public static String OPEN_BEAN_DATA_KEY   = "tts_open_bean_data";
    /**
     * 打开播放页的页面标记名
     */
    public static String OPEN_SCREEN_KEY      = "tts_open_screen";
    /**
     * Intent extra key under which the session's current reading position is handed back to the
     * reader screen through setResult, used by refreshAdLayout and openOriginalText.
     */
    public static String CLOSE_WITH_POSITION_KEY = "tts_close_with_position";
    /**
     * Message code used by refreshHandler; startAdRefreshTimer removes any pending message with
     * this code before posting a new one, so at most one refresh is queued at a time.
     */
    public static int REFRESH_AD_MSG = 1;
    /**
     * Argument key read into bookFilePath; isBookBrowserTxt compares that path with the opened
     * book's file to decide whether to return to the calling reader instead of opening a new one.
     */
    public static String OPEN_BOOKPATH_KEY    = "tts_open_bookpath";

    /**
     * TTS插件最低版本，低于该版本需要升级插件
     */
    private static final double MIN_PLUGIN_VERSION = 42.0;

    /**
     * Filled only by the success callback of loadRecommend, and only with a non-null value.
     */
    public LiveValue<TTSPlayPage.OtherInfo>           otherInfoData;
    public LiveValue<ArrayList<ChapterItem>>          chapterListData;     // 目录列表数据
    public LiveValue<TTSPlayPage.RecommendBean>       recommendLiveData;   // 推荐列表
    public LiveValue<VoiceRecommended>                voiceRecommendLiveData;
    public LiveValue<TTSPlayPage.VoicePlay>           playLiveData;        // 播放详情的数据
    public LiveValue<TTSPlayPage.FeedAdBean>          feedAdLiveData;      // feed广告部分的数据
    /**
     * Besides the four codes listed, onStateChanged also posts whatever raw state the player
     * reports, and the Inited code 1 is posted with a one-second delay.
     */
    public LiveValue<Integer>                         playStateLiveData;   // 底部播放状态, 0:Stop, 1:Inited, 3:Play, 4:Pause
    public LiveValue<Integer>                         speedLiveData;       // 变速
    /**
     * Receives the end chapter index passed to onDownloadProgress, not a percentage; onCreate
     * seeds it with 0.
     */
    public LiveValue<Integer>                         downloadProgressData; // 下载进度
    public LiveValue<Integer>                         chapterIndexData;    // 当前章节序号
    public LiveValue<String>                          chapterNameLive;     // 当前章节名
    public LiveValue<String>                          titleLiveData;

    /**
     * Created only when onViewCreated opens a brand-new session; the engine posts code 1 when
     * ready, 2 while loading and 3 on failure, and release removes the observer.
     */
    MsgLiveData<Object>                               eventLiveData;
    Observer<MsgLiveData.Msg<Object>>                 eventObserver;

    /**
     * Handed to book.getChapterList so a list that loads later arrives here with code 1; it is
     * observed forever and the observer is removed in release.
     */
    MsgLiveData<ArrayList<ChapterItem>>               chapterLiveData;
    Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>> chapterObserver;

    /**
     * Built lazily by buildDownloadCallback and reused for every download enqueue; it only reacts
     * to failed tasks.
     */
    private ChapterDocument                            packFeeCallback;
    /**
     * Built lazily by buildPackFeeCallback and reused, so repeated downloads share one progress
     * listener.
     */
    private EpubDownloadTasks.DownloadProgressListener downloadCallback;

    /**
     * Exposed through isPlayingUnlock; while true, shouldShowPatchAd returns false.
     */
    private boolean    shortPlayEnabled;
    /**
     * While true, isPatchAdReady returns true without comparing listening time.
     */
    private boolean    adPlayingFlag;
    /**
     * Read by onSuccess2 and onFailure to decide whether the header is refreshed after the sound
     * config request ends.
     */
    private boolean    patchAdNeeded;
    /**
     * Set true when a patch ad load with a callback succeeds and false when it fails.
     */
    private boolean    forceAdFlag;
    /**
     * onCreate sets it true; it is one of the conditions checked by shouldShowPatchAd.
     */
    private boolean    patchAdEnabled;
    // 云同步进度是否已提示（避免重复提示）
    private boolean    cloudAlertShown;
    // 目录列表是否已加载
    private boolean    chapterListLoaded;
    /**
     * Copied from the open bean's forbid flag in applyVoicePlay; when true, voice names fall back
     * to the default label and isBookForbidden reports true once book and engineCore exist.
     */
    private boolean    ttsForbidden;
    // 上一次底部广告请求时间
    private long       lastRequestTime;
    // 广告刷新定时器
    private final Handler refreshHandler;
    /**
     * voiceNames and voiceIds are written by the player through the state listener's setVoiceNames
     * and read back through its getters; the presenter only holds them for the player.
     */
    private String[] voiceNames;
    private String[] voiceIds;
    // 底部广告加载器
    private PlayerPatchAd bottomAdLoader;
    // 贴片广告加载器
    private PlayerPatchAd patchAdLoader;
    /**
     * Set true by showFeedAdAt after a previous feed ad entry has been cleared from the list.
     */
    private boolean    bottomAdVisible;
    // 页面是否可见
    private boolean    isPlayerResumed;
    /**
     * Stays null until handleUnlockResult receives a reply; while null, isFeeEnabled returns true
     * and getAdState returns 0.
     */
    private FeeInfo    feeInfo;

    public int pendingIndex = -1;
    /**
     * Assigned in initPlayer from the session engine's baseCore; several methods return early
     * while it is null.
     */
    public EngineBaseCore engineCore;       // 当前书籍的core

    /**
     * Makes refreshRemainTime send the unlock-time get_Item event only once; openBookFromSource
     * resets it so the next tick reports again.
     */
    public boolean                             getItemTracked;
    /**
     * The session this page drives: either the shared TtsEntryUtils instance or a new one created
     * in onViewCreated; release drops it only when it is not the shared instance.
     */
    public TtsEntryUtils                       ttsHolder      = null;
    public AbstractBook                        book;
    /**
     * Comes from the fragment arguments, or is rebuilt from the running session or from saved
     * state in onViewCreated; getSaveBookId returns 0 while it is null.
     */
    private TTSSaveBean                        saveBean       = null;
    private String                             openScreen     = null; // 打开播放页的页面标记
    private String                             bookFilePath;          // 打开的书籍路径
    /**
     * Updated on the UI thread by onChapterChanged; trackPlayButtonClick reports it plus one as
     * the chapter id.
     */
    public  int                                chapterIndex;          // 当前章节序号
    /**
     * Listen-unlock configuration bundle; when null, refreshRemainTime shows a zero remaining time
     * without a popup.
     */
    public Bundle                              adExtras;

    /**
     * Cached after the first successful fetch, so later requestVipInfo calls apply it without
     * another request; a failed fetch leaves it null.
     */
    private VipBean                            vipBean;    // 会员信息
    private VipFetcher                         vipFetcher;
    private TtsRecommendFetcher                recommendFetcher;

    /**
     * Receives patch ad close and video start/completion events forwarded by buildPatchAdCallback;
     * null means those events are dropped.
     */
    private AdVideoListener adVideoListener;
    private final ReadFeeFetcher bookFetcher;
    private final SoundConfigFetcher soundConfigFetcher;
    /**
     * Null until onSuccess2 stores the reply or onFailure stores an empty bean; isPatchAdReady
     * reads its listening time.
     */
    private SoundConfigBean soundConfig;
    /**
     * Set from the first entry of the cloud restore reply in handleAlertCloudSys and cleared when
     * the sync dialog is dismissed.
     */
    private CloudBookBean addBookToShelf; // 服务端返回的云同步进度
    /**
     * Last timestamp passed to updateRemainTime or onRemainTimeChanged; onRemainTimeChanged
     * compares the next one against it.
     */
    public  long eventTimestamp;
    /**
     * Read from the voice bundle argument; when true, initPlayer asks the cloud for the last
     * listening position.
     */
    private boolean needSyncServerPos;

    /**
     * Passed to startPlay and invoked directly by checkPluginAndStart; if the plugin is already
     * updating, it publishes download status 5 to the silent download manager instead of starting
     * a second update.
     */
    private final PluginUpdateCallback pluginUpdateCallback = () -> {
        AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
        if (plugin != null && PluginHelper.getInstance().isUpdating(plugin)) {
            TTSDownloadBean bean = new TTSDownloadBean();
            bean.setStatus(5);
            TTSilentSDownloadManager.getInstance().invalidateStatus(bean);
            return;
        }
        TtsPluginUpdater.getInstance().update();
    };

    /**
     * The fetchers are created here so they can be final; the handler runs on the main looper, so
     * each refresh tick calls requestAdRefresh with the timer trigger string on the UI thread.
     */
    public TtsPlayerPresenter(TTSPlayerFragment view) {
        super(view);
        if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad","创建TTSPlayerPresenter");
        }
        bookFetcher             = new ReadFeeFetcher();
        soundConfigFetcher      = new SoundConfigFetcher(this);
        refreshHandler          = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                requestAdRefresh("刷新时间到");
            }
        };
    }

    /**
     * Fetches sound configuration for the current book id ("0" without a book); the reply arrives
     * in onSuccess2 or onFailure.
     */
    private void requestSoundConfig() {
        if (soundConfigFetcher == null) return;
        soundConfigFetcher.fetchSoundConfig(getBookIdText(), "book");
    }

    /**
     * Returns one cached epub progress listener; it reports total - 1 as the end index, so an
     * event with total 11 is shown against an end of 10.
     */
    private EpubDownloadTasks.DownloadProgressListener buildPackFeeCallback() {
        if (downloadCallback == null) {
            downloadCallback = new EpubDownloadTasks.DownloadProgressListener() {
                @Override
                public void onEventProgress(EpubDownloadTasks.DownloadEvent event, boolean done) {
                    onDownloadProgress(done, event.current, event.start, event.total - 1);
                }
            };
        }
        return downloadCallback;
    }

    /**
     * Returns one cached task observer that only handles failure, hiding the progress dialog and
     * showing a purchase failure toast; successful tasks are not handled here.
     */
    private ChapterDocument buildDownloadCallback() {
        if (packFeeCallback == null) {
            packFeeCallback = new ChapterDocument() {
                @Override
                public void update(TaskInfo info, boolean success, Object data) {
                    if (!success) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return packFeeCallback;
    }

    /**
     * Publishes a FeedAdBean with insert position 2 on the UI thread, and only while the view is
     * attached; the fragment observing feedAdLiveData does the actual insertion.
     */
    private void showFeedAd() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached() && getView() != null) {
                    TTSPlayPage.FeedAdBean feedAdBean = new TTSPlayPage.FeedAdBean();
                    feedAdBean.position = 2;//在第二个位置插入广告
                    feedAdLiveData.setValue(feedAdBean);
                }
            }
        });
    }

    /**
     * Wraps a PatchAdCallback in a loader listener. onTactic clears the loading flag, copies the
     * tactic bundle values onto patchAdLoader and, only when a callback was given, marks the force
     * flag and reports success; with a null callback, as passed from onCreate, it only applies the
     * configuration. onFail clears the loading flag, reports failure and clears the ad-pause
     * state. Video and close events go to adVideoListener.
     */
    private PlayerPatchAd.PatchAdListener buildPatchAdCallback(final PatchAdCallback patchAdCallback) {
        return new PlayerPatchAd.PatchAdListener() {
            @Override
            public void onTactic(Bundle bundle) {
                setPatchAdFlag(false);
                if (bundle != null) {
                    boolean isAdTypeVideo = bundle.getBoolean("AD_TYPE_VIDEO");
                    boolean isShowAdCountDown = bundle.getBoolean("SHOW_AD_COUNT_DOWN");
                    int interruptCount = bundle.getInt("SHOW_AD_INTERRUPT_LISTEN_NUM");
                    int adInterval = bundle.getInt("SHOW_AD_INTERVAL_TIME");
                    String insertAdShowTiming = bundle.getString("SHOW_AD_SHOWING_TIMING");
                    long lowestReadTime = bundle.getLong("SHOW_AD_READ_TIME");
                    long singleBookReadTime = bundle.getLong("SHOW_AD_READ_TIME_SINGLEBOOK");
                    int adMixDrawVideo = bundle.getInt("PARAMS_AD_MID_DRAW_VIDEO");
                    String currentAdPos = bundle.getString("CURRENT_AD_POS");

                    // The bundle values configure how many interruptions, which scenes, the close
                    // interval, video type, countdown, minimum listening time and ad position the
                    // patch loader uses later.
                    if (patchAdLoader != null) {
                        patchAdLoader.setRemainingCount(interruptCount);
                        patchAdLoader.setAllowedScenes(insertAdShowTiming);
                        patchAdLoader.setCloseIntervalSec(adInterval);
                        patchAdLoader.setVideoAd(isAdTypeVideo);
                        patchAdLoader.setShowCountDown(isShowAdCountDown);
                        patchAdLoader.setSessionTime(lowestReadTime);
                        patchAdLoader.setSingleBookReadTime(singleBookReadTime);
                        patchAdLoader.setAdPosition(currentAdPos);
                    }
                    if (PluginRely.isDebuggable()) {
                        LOG.D("tts_ad",
                                "\u6709\u58f0\u4e66\u8d34\u7247\u7b56\u7565\u8fd4\u56de \n======================= \u8d34\u7247\u89c6\u9891\u5e7f\u544a ========================\n\u662f\u5426\u5c55\u793a\u5012\u8ba1\u65f6  \uff1a "
                                + isShowAdCountDown
                                + "\n\u8d34\u7247\u5e7f\u544a\u662f\u5426\u662f\u89c6\u9891\u7c7b\u5e7f\u544a  \uff1a "
                                + isAdTypeVideo + "\n\u7b2c " + interruptCount
                                + " \u6b21\u89c6\u9891\u5e7f\u544a\u540e\u6253\u65ad\u542c\u4e66\n\u95f4\u9694\u65f6\u95f4  \uff1a "
                                + adInterval + "\n\u5c55\u793a\u573a\u666f  \uff1a " + insertAdShowTiming
                                + "\n\u6700\u4f4e\u9605\u8bfb\u65f6\u957f  \uff1a " + lowestReadTime
                                + "\n\u5355\u672c\u4e66\u9605\u8bfb\u65f6\u957f  \uff1a " + singleBookReadTime
                                + "\n\u662f\u5426\u652f\u6301\u4e2d\u63d2\u5e7f\u544a\u6df7\u7ade  \uff1a " + adMixDrawVideo
                                + "\n=================================================================");
                    }
                }
                // A null callback means this was a tactic fetch, not a load, so no success is
                // reported.
                if (patchAdCallback != null) {
                    setForceAdFlag(true);
                    patchAdCallback.onLoaded();
                    if (PluginRely.isDebuggable()) {
                        LOG.D("tts_ad", "\u542c\u4e66\u9875\u8d34\u7247\u5e7f\u544a \u672c\u6b21\u62c9\u53d6\u5e7f\u544a\u6210\u529f");
                    }
                }
            }

            @Override
            public void onAdClose() {
                if (adVideoListener != null) adVideoListener.onAdClose();
            }

            @Override
            public void onFail() {
                setPatchAdFlag(false);
                if (patchAdCallback != null) {
                    setForceAdFlag(false);
                    patchAdCallback.onFailed();
                }
                // Clearing the ad-pause state means resumeAfterAd will not try to restart
                // listening for an ad that never showed.
                setAdPauseListen(false);
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad",
                            "\u542c\u4e66\u9875\u8d34\u7247\u5e7f\u544a \u672c\u6b21\u52a0\u8f7d\u5e7f\u544a\u5931\u8d25 \u542c\u4e66\u9875\u4e0d\u5c55\u793a\u8d34\u7247\u5e7f\u544a");
                }
            }

            @Override
            public void onVideoCompleted() {
                if (adVideoListener != null) adVideoListener.onVideoCompleted();
            }

            @Override
            public void onVideoStart() {
                if (adVideoListener != null) adVideoListener.onVideoStart();
            }
        };
    }

    /**
     * Uses the configured speed value as the index into the speed label list; any failure, such as
     * an index out of range, yields an empty string.
     */
    private String getCurrentSpeedName() {
        try {
            return (String) TtsUtils.getSpeedLabels().get(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Asks the cloud sync manager for this book's saved progress. A non-empty reply stores its
     * first entry, resets cloudAlertShown so the prompt may appear again, and shows the dialog on
     * the UI thread; errors are only logged in debuggable builds and an empty list does nothing.
     */
    private void handleAlertCloudSys() {
        CloudSyncManager.getInstance().restoreBook(engineCore, book.getBookItem().mID, new ResultCallback() {
            @Override
            public void onError(int code) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: \u8bf7\u6c42\u5931\u8d25 " + code);
                }
            }

            @Override
            public void onFinish(ArrayList list) {
                // A null list is treated the same as an empty one.
                int size = list == null ? 0 : list.size();
                if (engineCore != null && book != null && size > 0) {
                    addBookToShelf = (CloudBookBean) list.get(0);
                    cloudAlertShown = false;
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCloudSyncDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Progress is computed relative to the start index: current 7, start 2, end 12 passes 5 and 10
     * to STR.onProgress, and a percent sign is appended.
     */
    private String getPlayerText(int current, int start, int end) {
        StringBuilder sb = new StringBuilder();
        sb.append(STR.onProgress(current - start, end - start));
        sb.append("%");
        return sb.toString();
    }

    /**埋点统计***/
    private void trackPlayerEnter() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("block", "页面");
            obj.put("position", "TTS听书页");
            obj.put("position1", getCurrentSpeedName());
            if (ttsHolder != null && ttsHolder.player != null) {
                if (ttsHolder.player.isInited() && ttsHolder.player.isActive()) {
                    obj.put("position2", getCurrentVoiceName());
                }
            }
            obj.put("content", "听书业务");
            obj.put("item_id", getSaveBookId());
            try {
                chaptersId = getChapterIndexText();
                obj.put("chapters_id", chaptersId);
            } catch (Exception e) {
            }
            MineRely.sensorsTrack("enter_Page", obj);
        } catch (Exception e) {
        }
    }

    /**
     * Applies the same guard order as isPlayerResumedFlag (forbidden toast, plugin check, attached
     * view), then also requires a progress cache with a non-zero character total; returns null in
     * every other case so seeks do nothing.
     */
    private TtsBookData getValidTtsData() {
        if (isBookForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return null;
        }
        if (!isPlaybackAvailable()) {
            checkPluginAndStart();
            return null;
        }
        if (!isViewAttached()) {
            return null;
        }
        TtsBookData instance = ttsHolder.ttsData;
        TtsBookData.ProgressCache progress = instance.progressCache;
        if (progress != null && progress.totalChars != 0) {
            return instance;
        }
        return null;
    }

    private void notifyReservoirDialog(String tag, boolean isShow) {
        ReservoirManager.notifyShowDialog(tag, isShow);
    }

    /**
     * Clears the global dialog flag set when the dialog was shown and drops the server progress so
     * a later call cannot reuse it.
     */
    private void onCloudDialogDismissed(DialogInterface dialog) {
        GlobalFieldRely.isShowingGlobalDialog = false;
        addBookToShelf = null;
    }

    /**
     * Without an unlock config, the view gets a zero time and no popup; otherwise it gets the
     * remaining time and popup flag, and the get_Item event is sent once until getItemTracked is
     * reset.
     */
    private void refreshRemainTime(long remainingTime, boolean markUnlockTimeStart) {
        if (adExtras == null) {
            getView().onLoadingProgressTick(0L, false, false);
        } else {
            boolean isShowTimerPopup = isTimerShown(remainingTime);
            getView().onLoadingProgressTick(remainingTime, isShowTimerPopup, markUnlockTimeStart);
            if (!getItemTracked) {
                getItemTracked = true;
                trackUnlockTime("get_Item");
            }
        }
    }

    /**
     * Removes any queued refresh message; called from onPause and onDestroy so no refresh fires
     * while the page is hidden or gone.
     */
    private void stopAdRefreshTimer(String prefix) {
        if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad", prefix
                    + "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u505c\u6b62\u5e7f\u544a\u5237\u65b0\u5b9a\u65f6\u5668");
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(REFRESH_AD_MSG);
        }
    }

    /**
     * Compares the shelf flag held in playLiveData with a fresh bookshelf lookup and notifies the
     * view only when they differ; the stored VoicePlay value itself is not updated here.
     */
    private void updateAddShelfState() {
        if (!isViewAttached() || book == null || playLiveData == null || playLiveData.getValue() == null)
            return;
        boolean oldInBookshelf = playLiveData.getValue().isInBookShelf;
        boolean inBookShelf    = isInBookshelf(book);
        if (oldInBookshelf != inBookShelf) {
            getView().setInBookShelfStatus(inBookShelf);
        }
    }

    /**
     * Does nothing when there is no current activity. On completion it toasts, then after 500 ms
     * re-checks whether chapters still need downloading to pick the download or downloaded label;
     * otherwise it shows formatted progress. Either way the end index is posted to
     * downloadProgressData.
     */
    private void onDownloadProgress(final boolean done, final int current, final int start, final int end) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        APP.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    APP.showToast(R.string.chap_download_success);
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean hasNeedDownChap = hasNeedDownChap();
                            showDownloadState(hasNeedDownChap ? "下载" : "已下载", !hasNeedDownChap);
                        }
                    }, 500L);
                } else {
                    String text = APP.getString(R.string.tts_chap_download_progress);
                    showDownloadState(String.format(text, getPlayerText(current, start, end)), false);
                }
                downloadProgressData.postValue(end);
            }
        });
    }

    /**
     * Handles a chapter pack purchase for epub books only. A start index above the end index is
     * treated as a failed purchase. assetInfo lists comma-separated "a-b" ranges of 1-based
     * chapters; the download is skipped only when every chapter in the ranges from startIndex on
     * is already present. Example: assetInfo "3-5,8-9" with startIndex 4 checks chapters 4-5 first
     * (zero-based 3 and 4), and stops at the first one needing download.
     */
    private void handleChapPackFee(Message msg) {
        if (!isEpubBook()) {
            return;
        }
        if (msg.obj instanceof ChapPackFeeInfo) {
            ChapPackFeeInfo packFeeInfo = (ChapPackFeeInfo) msg.obj;
            if (packFeeInfo.startIndex > packFeeInfo.endIndex) {
                APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
                return;
            }
            // 已购买的章节中都不需要下载时，不再发起下载
            boolean skipDownload = false;
            // An empty assetInfo leaves skipDownload false, so the download is always enqueued.
            if (!STR.isEmptyNull(packFeeInfo.assetInfo)) {
                try {
                    boolean needDownload = false;
                    String[] assetInfoArr = packFeeInfo.assetInfo.split(",");
                    int assetInfoArrLen = assetInfoArr.length;
                    for (int i = 0; i < assetInfoArrLen; i++) {
                        String[] assetInfoItem = assetInfoArr[i].split("-");
                        // Entries that do not split into exactly two parts are ignored.
                        if (assetInfoItem.length != 2) {
                            continue;
                        }
                        // The end is parsed first so ranges that end before startIndex are skipped
                        // without parsing their start.
                        int assetInfoItemEndIndex = Integer.parseInt(assetInfoItem[1].trim());
                        if (assetInfoItemEndIndex < packFeeInfo.startIndex) {
                            continue;
                        }
                        int assetInfoItemStartIndex = Integer.parseInt(assetInfoItem[0].trim());
                        // A reversed range, such as "9-3", contributes no check.
                        if (assetInfoItemStartIndex <= assetInfoItemEndIndex) {
                            if (assetInfoItemStartIndex <= packFeeInfo.startIndex) {
                                assetInfoItemStartIndex = packFeeInfo.startIndex;
                            }
                            for (int k = assetInfoItemStartIndex; k <= assetInfoItemEndIndex; k++) {
                                // needDownloadChapter takes a zero-based index, hence k - 1 for
                                // the 1-based range values.
                                if (((DownloadableBook) book).needDownloadChapter(k - 1)) {
                                    needDownload = true;
                                    break;
                                }
                            }
                        }
                        if (needDownload) {
                            break;
                        }
                    }
                    // A parse failure jumps to the catch before this line, leaving skipDownload
                    // false so the download still proceeds.
                    skipDownload = !needDownload;
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
            if (skipDownload) {
                isViewAttached();
            } else {
                // Enqueued with type 1 and an empty URL, using the shared failure observer and
                // progress listener.
                SerializedEpubTaskManager.getInstance().enqueue(1, "", packFeeInfo, buildDownloadCallback(), buildPackFeeCallback());
            }
        }
    }

    /**
     * Shows the last-progress prompt only after a chain of checks: server progress and engine
     * present, not already evaluated, epub chapter list loaded, server position not a temporary
     * chapter, both positions non-empty, server position not on the current page, current position
     * behind it, and no other global dialog open.
     */
    private void showCloudSyncDialog() {
        if (engineCore == null || addBookToShelf == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: \u5f15\u64ce\u4e3a\u7a7a \u6216\u8005 \u670d\u52a1\u7aef\u8fd4\u56de\u7684\u8fdb\u5ea6\u4fe1\u606f\u4e3a\u7a7a \u4e0d\u5f39\u7a97\u63d0\u793a");
            }
            return;
        }
        if (cloudAlertShown) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: \u5df2\u7ecf\u5f39\u7a97\u63d0\u793a\u8fc7\u4e86\uff0c\u4e0d\u5f39\u7a97\u63d0\u793a");
            }
            return;
        }
        // For epub books the chapter list must have arrived (chapterListLoaded is set by
        // bindPlayerData's chapter paths) before positions are compared.
        if (isEpubBook() && !chapterListLoaded) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: epub\u7cbe\u88c5\u8fde\u8f7d\u4e14\u76ee\u5f55\u5217\u8868\u8fd8\u672a\u6210\u529f\u6ce8\u5165\uff0c\u4e0d\u5f39\u7a97\u63d0\u793a");
            }
            return;
        }
        // Set before the position checks, so once reached, later calls return early even if a
        // check below ended this call; only handleAlertCloudSys resets it.
        cloudAlertShown = true;
        if (engineCore.isTempChapterPosition(addBookToShelf.readPosition)) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: \u670d\u52a1\u7aef\u8fd4\u56de\u8fdb\u5ea6\u662f\u4e34\u65f6\u7ae0\u8282\uff0c\u4e0d\u5f39\u7a97\u63d0\u793a");
            }
            return;
        }
        if (STR.isEmpty(addBookToShelf.readPosition) || STR.isEmpty(engineCore.getPosition())) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: \u670d\u52a1\u7aef\u8fd4\u56de\u8fdb\u5ea6 empty \u6216\u8005 \u5f15\u64ce\u83b7\u53d6\u5f53\u524d\u8fdb\u5ea6\u662f empty \u4e0d\u5f39\u7a97\u63d0\u793a");
            }
            return;
        }
        if (engineCore.isPositionInCurPage(addBookToShelf.readPosition)) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: \u670d\u52a1\u7aef\u8fd4\u56de\u8fdb\u5ea6 \u5c31\u5728\u5f53\u524d\u9875 \u4e0d\u5f39\u7a97\u63d0\u793a");
            }
            return;
        }
        // Returns when core.comparePosition(current, server) is zero or positive; only a negative
        // result goes on to the prompt.
        if (core.comparePosition(engineCore.getPosition(), addBookToShelf.readPosition) >= 0) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: \u670d\u52a1\u7aef\u8fd4\u56de\u8fdb\u5ea6 \u548c\u5f53\u524d\u8fdb\u5ea6\u4f4d\u7f6e\u5bf9\u6bd4\u540e\u4e0d\u9700\u8981\u5f39\u7a97 \u4e0d\u5f39\u7a97\u63d0\u793a");
            }
            return;
        }
        if (GlobalFieldRely.isShowingGlobalDialog) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: \u5df2\u7ecf\u5f39\u51fa\u5168\u5c40\u5f39\u7a97\u60c5\u51b5\u4e0b\uff0c\u6b64\u6b21\u4e0d\u63d0\u793a\u8fdb\u5ea6\u5f39\u6846 \u4e0d\u5f39\u7a97\u63d0\u793a");
            }
            return;
        }
        if (!isViewAttached()) {
            return;
        }

        Context context = getView().getContext();
        TtsSyncDialog dialog = new TtsSyncDialog(context);
        String chapterName = engineCore.getChapterNameByPosition(addBookToShelf.readPosition);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "handleAlertCloudSys: rsp.mReadpostion:" + addBookToShelf.readPosition + " chapName:" + chapterName);
        }
        // Falls back to a placeholder chapter name when the engine cannot name the server
        // position.
        if (STR.isEmpty(chapterName)) {
            chapterName = APP.getString(R.string.chap_name_none);
        }

        String syncMessage = String.format(APP.getString(R.string.read_percent_synchro_desc_sound), chapterName);
        // When the server position is in the chapter currently playing, the message is replaced
        // with a same-chapter wording.
        if (chapterName.equals(getCurrentChapterName())) {
            syncMessage = "检测到你上次听书进度为本章节其他位置，是否继续上次进度播放？";
        }

        // With the view attached and a player present, the server position is played directly and
        // the method returns; the dialog below is built only when this condition fails.
        if (isViewAttached() && ttsHolder != null && ttsHolder.player != null) {
            ttsHolder.player.playFromPosition(addBookToShelf.readPosition);
            return;
        }

        dialog.setContent(syncMessage, "取消", "确定");
        dialog.setTitle("上次进度提醒");

        // Bottom-anchored, full-width dialog with a translucent window and 0.45 dim.
        final Dialog bottomDialog = ZYDialog.newDialog(context)
                .setTheme(R.style.tts_bottom_Dialog)
                .setWindowFormat(PixelFormat.TRANSLUCENT)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .create();
        // Close and cancel only dismiss and record the click; confirm also starts playback from
        // the server position if a player is still available.
        DialogClickListener clickListener = new DialogClickListener() {
            @Override
            public void onClickClose(View view) {
                if (bottomDialog != null && bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }
                SensorsDataHelper.trackWindowClick("播放器听书进度弹框", "播放器听书进度弹框", "关闭");
            }

            @Override
            public void onClickLeftBtn(View view) {
                if (bottomDialog != null && bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }
                SensorsDataHelper.trackWindowClick("播放器听书进度弹框", "播放器听书进度弹框", "取消");
            }

            @Override
            public void onClickRightBtn(View view) {
                if (bottomDialog != null && bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }
                if (isViewAttached() && ttsHolder != null && ttsHolder.player != null) {
                    ttsHolder.player.playFromPosition(addBookToShelf.readPosition);
                }
                SensorsDataHelper.trackWindowClick("播放器听书进度弹框", "播放器听书进度弹框", "确认");
            }
        };

        dialog.setOnButtonClickListener(clickListener);
        // The dismiss listener resets the global dialog flag and the stored server progress
        // whichever button closed it.
        bottomDialog.setOnDismissListener(this::onCloudDialogDismissed);
        bottomDialog.setContentView(dialog);
        bottomDialog.show();
        // Raised after showing so other global dialogs, and this method itself, skip while the
        // prompt is open.
        GlobalFieldRely.isShowingGlobalDialog = true;
        SensorsDataHelper.trackPopupWindow("播放器听书进度弹框", "播放器听书进度弹框");
    }

    /**
     * Creates the patch ad loader and attaches its listener before fetching the tactic, so
     * onTactic can configure the loader it belongs to.
     */
    private void initPatchAd(PatchAdCallback patchAdCallback) {
        patchAdLoader = new PlayerPatchAd("PLAYERPATCH");
        patchAdLoader.setAdListener(buildPatchAdCallback(patchAdCallback));
        patchAdLoader.fetchPatchTactic(getView().getActivity());
    }

    /**
     * Fills chapter name, speed, chapter list and recommendations for the view. The chapter list
     * is requested on the view's handler; getChapterList either returns it at once or delivers it
     * later through chapterLiveData with code 1, and both paths mark it loaded and post the
     * current chapter index. The observer is created only once per presenter.
     */
    private void bindPlayerData() {
        if (!isViewAttached()) {
            return;
        }
        if (chapterNameLive.getValue() != null && chapterNameLive.getValue().isEmpty()) {
            String title = engineCore.getChapterNameCur() == null ? "版权信息" : engineCore.getChapterNameCur();
            chapterNameLive.setValue(title);
        }
        speedLiveData.postValue(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);

        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    if (chapterLiveData == null) {
                        chapterLiveData = new MsgLiveData<>();
                        chapterObserver = new Observer<MsgLiveData.Msg<ArrayList<ChapterItem>>>() {
                            @Override
                            public void onChanged(MsgLiveData.Msg<ArrayList<ChapterItem>> msg) {
                                if (msg != null && msg.code == 1 && msg.data != null) {
                                    if (chapterListData != null) {
                                        chapterListLoaded = true;
                                        chapterListData.postValue(msg.data);
                                    }
                                    if (chapterIndexData != null) {
                                        chapterIndexData.postValue(book.getCurrentChapterIndex());
                                    }
                                }
                            }
                        };
                        chapterLiveData.observeForever(chapterObserver);
                    }
                    ArrayList<ChapterItem> chapterList = book.getChapterList(false, chapterLiveData);
                    if (chapterList != null) {
                        if (chapterListData != null) {
                            chapterListLoaded = true;
                            chapterListData.postValue(chapterList);
                        }
                        if (chapterIndexData != null) {
                            chapterIndexData.postValue(book.getCurrentChapterIndex());
                        }
                    }
                }
            }
        });

        // The A/B flag chooses between algorithmic voice recommendations and the relation-based
        // list.
        if (ABTestUtil.isRecommendBookByAlgorithm()) {
            loadVoiceRecommended();
        } else {
            loadRecommend();
        }

        if (isViewAttached()) {
            getView().updateDownloadVisible();
            getView().refreshTimingStatus();
        }
    }

    /**
     * Creates the bottom feed ad loader. On success it clears the loading flag, inserts the feed
     * ad and calls requestAdRefresh; since lastRequestTime was set when this load began, that call
     * normally stops at the interval check, while the timer armed at request time keeps running.
     * On failure only the flag is cleared before the same call. feedAdLiveData is created here, so
     * onCreate must call this before anything observes it.
     */
    private void initBottomAd() {
        bottomAdLoader = new PlayerPatchAd("PLAYEBOTTOM");
        bottomAdLoader.setAdListener(new PlayerPatchAd.PatchAdListener() {
            @Override
            public void onTactic(Bundle bundle) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad",
                            "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u542c\u4e66\u9875\u5e95\u90e8\u5e7f\u544a\u52a0\u8f7d\u6210\u529f\uff0c\u63d2\u5165\u5e7f\u544a");
                }
                setBottomAdFlag(false);
                showFeedAd();
                requestAdRefresh("请求成功");
            }

            @Override
            public void onFail() {
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad",
                            "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u542c\u4e66\u9875\u5e95\u90e8\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25\uff0c\u672c\u6b21\u4e0d\u63d2\u5165\u542c\u4e66\u5e95\u90e8\u5e7f\u544a");
                }
                setBottomAdFlag(false);
                requestAdRefresh("请求失败");
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onVideoCompleted() {
            }

            @Override
            public void onVideoStart() {
            }
        });

        // 底部广告关闭回调
        bottomAdLoader.setCloseAction(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    getView().updateBottomAd();
                }
            }
        });

        feedAdLiveData = new LiveValue<>();
    }

    /**
     * Connects player callbacks to the page. Play status maps to playStateLiveData codes: Stop 0,
     * Inited 1 (after one second, with the timer status refreshed on the UI thread), Play 3 and
     * Pause 4. On chapter end the progress bar goes to zero of the total duration and readChars is
     * reset, so seeks start from the new chapter.
     */
    private void initTtsListener() {
        if (ttsHolder != null && ttsHolder.player != null) {
            ttsHolder.player.setStateListener(new TtsStateListener() {
                @Override
                public void onReady() {
                    if (getView() == null) return;
                    getView().updateVoiceName(getCurrentVoiceName());
                    trackVoiceGet();
                }

                @Override
                public String[] getVoiceIds() {
                    return voiceIds;
                }

                @Override
                public void setVoiceNames(String[] names, String[] ids) {
                    voiceIds   = ids;
                    voiceNames = names;
                }

                @Override
                public void onStateChanged(int state) {
                    playStateLiveData.postValue(state);
                }

                @Override
                public String[] getVoiceNames() {
                    return voiceNames;
                }

                @Override
                public void onPlayStatus(TTSStatus status) {
                    if (getView() == null) return;
                    switch (status) {
                        case Inited:
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isViewAttached()) {
                                        getView().refreshTimingStatus();
                                    }
                                }
                            });
                            // The one-second delay lets the Inited code arrive after the UI timing
                            // refresh posted just above.
                            playStateLiveData.postValueDelayed(1, 1000L);
                            break;
                        case Play:
                            playStateLiveData.postValue(3);
                            break;
                        case Pause:
                            playStateLiveData.postValue(4);
                            break;
                        case Stop:
                            playStateLiveData.postValue(0);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onProgressChanged(int progress) {
                    if (getView() != null) {
                        getView().updateSpeakProgress(progress);
                        getView().updateVoiceName(getCurrentVoiceName());
                    }
                }

                @Override
                public void onChapterEnd() {
                    if (isViewAttached() && ttsHolder != null) {
                        TtsBookData ttsData = ttsHolder.ttsData;
                        if (ttsData != null && ttsData.progressCache != null) {
                            getView().updateProgress(0, ttsHolder.ttsData.progressCache.totalDuration);
                            ttsHolder.ttsData.progressCache.readChars = 0;
                        }
                    }
                }

                @Override
                public void onCurrentPosition(int position) {
                }

                @Override
                public void onSeek(int position) {
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * Interval in milliseconds read from a plugin-wide setting; zero or negative disables the
     * refresh timer.
     */
    private long getBottomAdInterval() {
        long ttsPlayerBottomAdIntervial = PluginRely.ttsPlayerBottomAdIntervial;
        if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad", "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u5e7f\u544a\u5237\u65b0\u95f4\u9694\uff1a"
                    + ttsPlayerBottomAdIntervial + "\u6beb\u79d2");
        }
        return ttsPlayerBottomAdIntervial;
    }

    /**
     * voiceKind 1 reads the online voice name setting, any other value the local one; an empty
     * setting falls back to getCurrentVoiceName. The fixed default label is returned when the name
     * is still empty, the player is missing or not inited, or the book forbids TTS.
     */
    private String getVoiceName(int voiceKind) {
        String voiceNameKey;
        if (voiceKind == 1) {
            voiceNameKey = ConfigMgr.getInstance().getReadConfig().mTTSNameO;//在线引擎
        } else {
            voiceNameKey = ConfigMgr.getInstance().getReadConfig().mTTSNameL;//本地引擎
        }
        if (TextUtils.isEmpty(voiceNameKey)) {
            voiceNameKey = getCurrentVoiceName();
        }
        return TextUtils.isEmpty(voiceNameKey) || getPlayerInstance() == null || !getPlayerInstance().isInited() || ttsForbidden
                ? "机器朗读" : voiceNameKey;
    }

    /**
     * Sends the voice get_Item analytics event only while the player is inited and active; JSON
     * failures drop the event silently.
     */
    private void trackVoiceGet() {
        try {
            if (ttsHolder != null && ttsHolder.player != null) {
                if (ttsHolder.player.isInited() && ttsHolder.player.isActive()) {
                    JSONObject voiceGetObj = new JSONObject();
                    voiceGetObj.put("position", "TTS音色");
                    voiceGetObj.put("position1", getCurrentVoiceName());
                    MineRely.sensorsTrack("get_Item", voiceGetObj);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when there is no book or book item.
     */
    private int getBookId() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mBookID;
        }
        return 0;
    }

    /**
     * True only when the page was opened from the TXT reader activity and that reader held this
     * same file; callers then return the position through setResult instead of opening a new
     * reader.
     */
    private boolean isBookBrowserTxt() {
        if (!TextUtils.isEmpty(openScreen) && openScreen.endsWith("Activity_BookBrowser_TXT")) {
            // 判断是否是同一本书籍的书籍路径
            if (book != null && book.getBookItem() != null && bookFilePath.equals(book.getBookItem().mFile))
                return true;
        }
        return false;
    }

    /**
     * Type 24 selects the serialized epub paths in the download, pack fee and cancel logic; every
     * other type uses the EBK3 paths.
     */
    private boolean isEpubBook() {
        return book != null && book.getBookItem() != null && book.getBookItem().mType == 24;
    }

    /**
     * Builds the header VoicePlay from the open bean: the chapter id is the bean's index when
     * positive, otherwise the book item's current chapter. It also sets ttsForbidden. fromExisting
     * picks the player's actual voice; a new session uses the configured name for mode 0 (local)
     * or any other mode (online).
     */
    private void applyVoicePlay(AbstractBook book, TTSSaveBean bean, boolean fromExisting) {
        if (bean == null || book == null) {
            return;
        }
        TTSPlayPage.VoicePlay voicePlay = new TTSPlayPage.VoicePlay();
        voicePlay.bookId          = String.valueOf(bean.getBookID());
        voicePlay.bookName        = book.getBookItem().mName;
        voicePlay.chapterId       = bean.getCurChapterIndex() > 0 ? bean.getCurChapterIndex() : book.getBookItem().mCurChapIndex;
        voicePlay.bookCoverUrl    = bean.getBookCoverPath();
        voicePlay.chapterName     = bean.getCurChapterName() == null ? "" : bean.getCurChapterName();
        voicePlay.isInBookShelf   = isInBookshelf(book);
        ttsForbidden = voicePlay.isForbidTTS = bean.isForbid();
        fillTimerInfo(voicePlay);

        playLiveData.setValue(voicePlay);
        chapterNameLive.setValue(voicePlay.chapterName);
        if (fromExisting) {
            getView().updateVoiceName(getCurrentVoiceName());
        } else {
            int mode = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1;
            getView().updateVoiceName(getVoiceName(mode));
        }
    }

    /**
     * Re-arms the refresh timer: the pending message is removed before sending so only one tick is
     * queued, and an interval of zero or less leaves no timer running.
     */
    private void startAdRefreshTimer() {
        long adInterval = getBottomAdInterval();
        if (adInterval <= 0L) {
            if (PluginRely.isDebuggable()) {
                LOG.D("tts_ad",
                        "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u5e7f\u544a\u5237\u65b0\u95f4\u9694\u4e3a0\u6216\u65e0\u6548\uff0c\u4e0d\u542f\u52a8\u5b9a\u65f6\u5668");
            }
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad",
                    "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u542f\u52a8\u5e7f\u544a\u5237\u65b0\u5b9a\u65f6\u5668\uff0c\u95f4\u9694\u65f6\u95f4\uff1a"
                    + adInterval + "\u6beb\u79d2");
        }

        if (refreshHandler != null) {
            refreshHandler.removeMessages(REFRESH_AD_MSG);
            refreshHandler.sendEmptyMessageDelayed(REFRESH_AD_MSG, adInterval);
        }
    }

    /**
     * Moves playback to a character offset within the loaded text. readChars is clamped to
     * 0..totalChars; entries hold each block with its cumulative start offset in load order, and
     * the loop keeps the last block starting at or before readChars. Example: blocks starting at 0
     * (100 chars) and 100 (80 chars), offset 150 picks the second block with a local offset of 50.
     */
    private void seekToPosition(TtsBookData instance, int offset) {
        instance.progressCache.readChars = Math.min(Math.max(0, offset), instance.progressCache.totalChars);

        Map.Entry<Integer, Pair<JNIPositionContent, Integer>> targetPos = null;
        for (Map.Entry<Integer, Pair<JNIPositionContent, Integer>> current : instance.progressCache.entries.entrySet()) {
            if (current.getValue().second > instance.progressCache.readChars) break;
            targetPos = current;
        }
        // The first entry always starts at 0, so a null target only happens when the cache has no
        // entries.
        if (targetPos == null) return;

        core engine = ttsHolder.engine.getCore();
        // The local offset is clamped to the block's last character, so seeking to totalChars
        // lands on the final character instead of past the text.
        int localOffset = Math.min(
                Math.max(0, instance.progressCache.readChars - targetPos.getValue().second),
                targetPos.getValue().first.content.length() - 1);
        instance.progressCache.readDuration = TtsUtils.toDurationMillis(instance.progressCache.readChars);
        TTSPlayerFragment view = getView();

        if (view == null) {
            return;
        }
        view.updateProgress(instance.progressCache.readDuration, instance.progressCache.totalDuration);
        // A null position from the engine leaves the player untouched although the progress bar
        // has already moved.
        String newPosition = engine.convertPosition(targetPos.getValue().first.posStart, localOffset);
        if (newPosition != null) {
            instance.setPosition(newPosition);
            LOG.D(TAG, "isPlaying:" + AudioRecoverUtils.getIsPlaying());
            // The progress is saved with a seek tag only while audio is playing, so a paused
            // player stays paused at the new position.
            ttsHolder.player.saveProgress(newPosition, AudioRecoverUtils.getIsPlaying() ? "seek" : "");
            TtsEntryUtils.syncCurrentProgress(true);
        }
    }

    /**
     * Ignored when the view is gone.
     */
    private void showDownloadState(String text, boolean downloaded) {
        if (getView() == null) return;
        getView().updateDownloadText(text, downloaded);
    }

    public boolean isPlayingUnlock() {
        return shortPlayEnabled;
    }

    public void setBottomAdVisible(boolean isVisible) {
        this.bottomAdVisible = isVisible;
    }

    public void showCover(Bitmap b, boolean isDeformedDefault) {
        if (isViewAttached()) {
            getView().setBackgroundBitmap(new BitmapDrawable(b), isDeformedDefault);
        }
    }

    /**
     * Writes the book item to the database and marks the recommendation manager as added; returns
     * false without a book or attached view.
     */
    public boolean insertBookToShelf() {
        if (book == null || !isViewAttached()) {
            return false;
        }
        DBAdapter.getInstance().insertBook(book.getBookItem());
        ChapterRecBookManager.getInstance().fixAddShelf(getSaveBookId(), true);
        return true;
    }

    /**
     * Applies the cached VIP info when present; otherwise creates the fetcher once, shows a
     * progress dialog and fetches with the book id from the shared session's open bean (0 when
     * missing). Both replies hide the dialog on the UI thread; a failure applies null, which
     * resets the menu count, and is not cached.
     */
    public void requestVipInfo() {
        if (vipBean == null) {
            if (vipFetcher == null) {
                VipFetcher.VipListener vipListener = new VipFetcher.VipListener() {

                    @Override
                    public void onFail() {
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                applyVipBean(null);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(VipBean bean) {
                        vipBean = bean;
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                applyVipBean(vipBean);
                            }
                        });
                    }
                };
                vipFetcher = new VipFetcher(vipListener);
            }
            if (isViewAttached()) {
                getView().showProgressDialog("请求中...");
            }
            int bookID = TtsEntryUtils.getInstance().ttsData != null && TtsEntryUtils.getInstance().ttsData.openBean != null
                    ? TtsEntryUtils.getInstance().ttsData.openBean.getBookID() : 0;
            vipFetcher.fetchVip(String.valueOf(bookID), getChapterIndexText());
        } else {
            applyVipBean(vipBean);
        }
    }

    /**
     * Results are applied on the UI thread, and each part only when non-null; failures are
     * ignored. recommendFetcher is created in onCreate, which must have run.
     */
    public void loadRecommend() {
        recommendFetcher.fetchRelationInfo(String.valueOf(getSaveBookId()), new RelationInfoCallback<TTSPlayPage.RecommendBean, TTSPlayPage.OtherInfo>() {
            @Override
            public void onSuccess(final TTSPlayPage.RecommendBean recommendBean, final TTSPlayPage.OtherInfo otherInfo) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached() && getView() != null) {
                            if (recommendBean != null) {
                                recommendLiveData.setValue(recommendBean);
                            }
                            if (otherInfo != null) {
                                otherInfoData.setValue(otherInfo);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Returns "0" without a book item.
     */
    public String getBookIdText() {
        if (book != null && book.getBookItem() != null) {
            return String.valueOf(book.getBookItem().mBookID);
        }
        return "0";
    }

    public int getSaveBookId() {
        if (saveBean == null) {
            return 0;
        }
        return saveBean.getBookID();
    }

    public String getPatchAdSource() {
        return patchAdLoader.getSlotId();
    }

    /**
     * Reads the engine's current catalog item; an empty string when there is no engine or the item
     * is not a ChapterItem.
     */
    public String getCurrentChapterName() {
        if (engineCore == null) {
            return "";
        }
        Object catalogItemCur = engineCore.getCatalogItemCur();
        if (catalogItemCur != null && catalogItemCur instanceof ChapterItem) {
            return ((ChapterItem) catalogItemCur).getName();
        }
        return "";
    }

    /**
     * Uses getChapterIndexText; if that text is empty it falls back to the open bean's chapter
     * index when positive, otherwise the session book's current chapter.
     */
    public String getCurChapterItemId() {
        String curChapterItemId = getChapterIndexText();
        LOG.D(TAG, "getCurChapterItemId:" + curChapterItemId);
        if (TextUtils.isEmpty(curChapterItemId)) {
            if (ttsHolder != null && ttsHolder.ttsData != null && ttsHolder.ttsData.book != null && ttsHolder.ttsData.book.getBookItem() != null) {
                LOG.D(TAG, "mBookBean.getCurChapterIndex:" + (saveBean != null ? String.valueOf(saveBean.getCurChapterIndex()) : " null"));
                LOG.D(TAG, "mInstance.mTTSData.mBook.getBookItem().mCurChapIndex:" + ttsHolder.ttsData.book.getBookItem().mCurChapIndex);
                if (saveBean != null && saveBean.getCurChapterIndex() > 0) {
                    curChapterItemId = String.valueOf(saveBean.getCurChapterIndex());
                } else {
                    curChapterItemId = String.valueOf(ttsHolder.ttsData.book.getBookItem().mCurChapIndex);
                }
            }
        }
        return curChapterItemId;
    }

    /**
     * Gates a bottom ad load in order: network, no-ad period, page resumed, loader present,
     * interval elapsed, not already loading. Only timer-triggered calls re-arm the timer on the
     * network, loader, interval and loading checks, keeping the cycle alive; the no-ad and
     * hidden-page checks end it until onResume restarts it. Example: interval 30000 ms and last
     * request 12000 ms ago skips and re-arms.
     */
    public void requestAdRefresh(String triggerSource) {
        // 检查网络连接
        if (!NetTypeUtil.isNetworkAvailable()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("tts_ad", triggerSource
                        + "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u4e0d\u8bf7\u6c42\u5e7f\u544a:\u7f51\u7edc\u4e0d\u53ef\u7528");
            }
            if (TextUtils.equals(triggerSource, "刷新时间到")) {
                startAdRefreshTimer();
            }
            return;
        }

        // 检查是否在免广告时间范围内
        if (AdUtil.isInNoAdTime()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("tts_ad", triggerSource
                        + "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u4e0d\u8bf7\u6c42\u5e7f\u544a:\u514d\u5e7f\u544a");
            }
            return;
        }

        // 检查页面可见性
        if (!isPlayerResumed) {
            if (PluginRely.isDebuggable()) {
                LOG.D("tts_ad", triggerSource
                        + "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u4e0d\u8bf7\u6c42\u5e7f\u544a:\u9875\u9762\u4e0d\u53ef\u89c1");
            }
            return;
        }

        // 检查广告加载器
        if (bottomAdLoader == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("tts_ad", triggerSource
                        + "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u4e0d\u8bf7\u6c42\u5e7f\u544a:\u65e0Loader");
            }
            if (TextUtils.equals(triggerSource, "刷新时间到")) {
                startAdRefreshTimer();
            }
            return;
        }

        // 检查请求间隔
        long adInterval = getBottomAdInterval();
        long ttsLoadAdTime = System.currentTimeMillis() - lastRequestTime;

        if (ttsLoadAdTime < adInterval) {
            if (PluginRely.isDebuggable()) {
                LOG.D("tts_ad", triggerSource
                        + "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u4e0d\u8bf7\u6c42\u5e7f\u544a:\u5237\u65b0\u95f4\u9694\u4e0d\u6ee1\u8db3 \u5f53\u524d\u95f4\u9694:"
                        + ttsLoadAdTime + "\u6beb\u79d2 \u914d\u7f6e\u95f4\u9694:" + adInterval
                        + "\u6beb\u79d2 \u4e0a\u6b21\u8bf7\u6c42\u65f6\u95f4:" + lastRequestTime
                        + "ms \u5f53\u524d\u65f6\u95f4:" + ttsLoadAdTime + "ms");
            }
            if (TextUtils.equals(triggerSource, "刷新时间到")) {
                startAdRefreshTimer();
            }
            return;
        }

        // An in-flight load is not awaited; its flag is cleared so the next tick can request
        // again.
        if (isBottomAdLoading()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("tts_ad", triggerSource
                        + "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u4e0d\u8bf7\u6c42\u5e7f\u544a:\u52a0\u8f7d\u4e2d...");
            }
            setBottomAdFlag(false);
            if (TextUtils.equals(triggerSource, "刷新时间到")) {
                startAdRefreshTimer();
            }
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad", triggerSource
                    + "\u3010\u542c\u4e66\u5e95\u90e8\u5e7f\u544a\u3011\u8bf7\u6c42\u5e7f\u544a \u5f53\u524d\u95f4\u9694:"
                    + ttsLoadAdTime + "\u6beb\u79d2 \u914d\u7f6e\u95f4\u9694:" + adInterval
                    + "\u6beb\u79d2 \u4e0a\u6b21\u8bf7\u6c42\u65f6\u95f4:" + lastRequestTime + "ms \u5f53\u524d\u65f6\u95f4:"
                    + ttsLoadAdTime + "ms");
        }

        // The request time is recorded and the timer re-armed before loading, so the next interval
        // counts from this request whatever the load's outcome.
        lastRequestTime = System.currentTimeMillis();
        setBottomAdFlag(true);
        startAdRefreshTimer();

        if (getView() != null) {
            bottomAdLoader.loadPatchAd(getView().getActivity());
        }
    }

    /**
     * 1 when fee info exists and reports unlock type one, otherwise 0.
     */
    public int getAdState() {
        return feeInfo != null && feeInfo.isUnlockTypeOne() ? 1 : 0;
    }

    public Callback getAdCallback() {
        return bottomAdLoader.getCardCallback();
    }

    /**
     * Returns the patch loader's close interval in seconds, or 0 without a loader.
     */
    public int getPatchAdState() {
        return patchAdLoader != null ? patchAdLoader.getCloseIntervalSec() : 0;
    }

    /**
     * Looks up the bookshelf by both file path and book id; false without a book.
     */
    public boolean isInBookshelf(AbstractBook book) {
        if (book == null) {
            return false;
        }
        return PluginRely.isExistInBookshelf(book.getBookItem().mFile, book.getBookItem().mBookID);
    }

    public IAdView getBottomAdView() {
        return bottomAdLoader.getAdView();
    }

    public IAdView getPatchAdView() {
        return patchAdLoader.getAdView();
    }

    /**
     * Resolves the display name of the active voice. Mode and voice ids come from global settings
     * unless the player holds a per-book mode with both per-book voices set. The "##_##_##" marker
     * selects the first name; otherwise ids and names are matched as parallel arrays up to the
     * shorter length. Example: ids ["a","b"], names ["X","Y"], selected "b" returns "Y"; no match
     * returns the default label.
     */
    public String getCurrentVoiceName() {
        TtsPlayer instance = getPlayerInstance();
        if (instance != null && !ttsForbidden) {
            int offlineVoice = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1;
            String curTTsPlr = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;  // 本地引擎音色
            String curTTsCN = ConfigMgr.getInstance().getReadConfig().mTTSVoiceO;   // 在线引擎音色
            if (instance.bookTtsMode != -1 && instance.bookLocalVoice != null && instance.bookOnlineVoice != null) {
                offlineVoice = instance.bookTtsMode;
                curTTsPlr = instance.bookLocalVoice;
                curTTsCN = instance.bookOnlineVoice;
            }
            if (offlineVoice == 1) {
                String[] onlineVoiceNames = instance.getOnlineVoiceNames();
                String[] voiceIds = instance.getOnlineVoiceIds();
                if (!Util.isEmpty(voiceIds) && !Util.isEmpty(onlineVoiceNames)) {
                    if (curTTsCN.equals("##_##_##")) {
                        return onlineVoiceNames[0];
                    }
                    for (int i = 0; i < Math.min(onlineVoiceNames.length, voiceIds.length); i++) {
                        if (voiceIds[i].equals(curTTsCN)) {
                            return onlineVoiceNames[i];
                        }
                    }
                }
            } else if (offlineVoice == 0) {
                String[] voiceNames = instance.getLocalVoiceNames();
                String[] voiceIds = instance.getLocalVoiceIds();
                if (!Util.isEmpty(voiceNames) && !Util.isEmpty(voiceIds)) {
                    if (curTTsPlr.equals("##_##_##")) {
                        return voiceNames[0];
                    }
                    for (int i = 0; i < Math.min(voiceIds.length, voiceNames.length); i++) {
                        if (voiceIds[i].equals(curTTsPlr)) {
                            return voiceNames[i];
                        }
                    }
                }
            }
        }
        return "机器朗读";
    }

    /**
     * Returns the session engine's handler, or null when there is no session or engine.
     */
    public Handler getHandlerForMessages() {
        if (ttsHolder != null) {
            if (ttsHolder.engine != null) {
                return ttsHolder.engine.getHandler();
            }
        }
        return null;
    }

    public void notifyBookShelfState(boolean adding) {
        if (getView() != null) {
            getView().updateBookShelfState(adding);
        }
    }

    /**
     * Removes feed ad entries of holder type "type_player_feed_ad" from the view's list, animates
     * the removal at needRemoveIndex, then after two seconds drops the animator and refreshes the
     * whole list. Only null checks are made on feedAdBean.
     */
    public void showFeedAdAt(TTSPlayPage.FeedAdBean feedAdBean, final int needRemoveIndex) {
        if (feedAdBean == null || getView() == null) return;
        // 已经插入过的feed广告先移除
        if (getView().getPlayerDataList() != null) {
            for (int i = 0; i < getView().getPlayerDataList().size(); i++) {
                if (getView().getPlayerDataList().get(i) instanceof TTSPlayPage.FeedAdBean
                        && !TextUtils.isEmpty(((HolderBean) getView().getPlayerDataList().get(i)).getHolderType())
                        && "type_player_feed_ad".equals(((HolderBean) getView().getPlayerDataList().get(i)).getHolderType())) {
                    getView().getPlayerDataList().remove(getView().getPlayerDataList().get(i));
                }
            }
            setBottomAdVisible(true);
        }

        getView().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        getView().notifyItemsRemoved(needRemoveIndex, 1);

        getView().getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached() && getView().getRecyclerView() != null) {
                    getView().getRecyclerView().setItemAnimator(null);
                    getView().notifyDataSetChanged();
                }
            }
        }, 2000L);
    }

    /**
     * Returns true when a player action must stop: the book forbids TTS (with a toast), the plugin
     * is unavailable (starting the plugin check), the view is detached, or the session has no
     * data.
     */
    public boolean isPlayerResumedFlag() {
        if (isBookForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return true;
        }
        if (!isPlaybackAvailable()) {
            checkPluginAndStart();
            return true;
        }
        if (!isViewAttached()) {
            return true;
        }
        TtsEntryUtils manager = ttsHolder;
        return manager == null || manager.ttsData == null;
    }

    /**
     * True while an ad is playing; otherwise true when the listening time from the sound config
     * has reached the session time set by the patch tactic. soundConfig must be set by then.
     */
    public boolean isPatchAdReady() {
        if (adPlayingFlag) {
            return true;
        }
        if (patchAdLoader != null) {
            long readTime = patchAdLoader.getSessionTime();
            return soundConfig.getTtsTime() >= readTime;
        }
        return false;
    }

    /**
     * Sends an unlock-time analytics event under the given event name with book id and 1-based
     * chapter id; JSON failures are swallowed.
     */
    public void trackUnlockTime(String eventName) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("block", "page");
            obj.put("position", "播放器");
            obj.put("button", "解锁时长");
            obj.put("content", "听书业务");
            obj.put("item_id", getBookIdText());
            obj.put("chapters_id", getChapterIndexText());
            SensorsDataHelper.trackEvent2(eventName, obj);
        } catch (Exception e) {
        }
    }

    /**
     * Runs only under the algorithmic-recommendation flag; the result is applied only when
     * attached and its book list is non-empty, and failures are ignored.
     */
    public void loadVoiceRecommended() {
        if (ABTestUtil.isRecommendBookByAlgorithm()) {
            recommendFetcher.fetchVoiceRecommended(book != null ? String.valueOf(saveBean.getBookID()) : "", "tts", "2", -1, new VoiceRecommendedCallback<VoiceRecommended>() {
                @Override
                public void onSuccess(VoiceRecommended recommended) {
                    if (isViewAttached() && getView() != null
                            && recommended != null && !recommended.getBooks().isEmpty()) {
                        voiceRecommendLiveData.setValue(recommended);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                }
            });
        }
    }

    /**
     * Stores the config and shows today's coin count; the header is refreshed only when a patch ad
     * is wanted.
     */
    @Override
    public void onSuccess2(SoundConfigBean bean) {
        soundConfig = bean;
        if (isViewAttached()) {
            getView().updateGetCoinCount(bean.getTodayCoin());
            if (isPatchAdNeeded()) {
                getView().refreshHeaderStatus();
            }
        }
    }

    /**解锁相关**/
    public void handleUnlockResult(String bookId, String chapterId) {
        if (bookFetcher == null) {
            return;
        }
        bookFetcher.fetchReadFee(bookId, chapterId, new ReadFeeFetcher.ReadFeeListener() {
            @Override
            public void onFeeInfo(FeeInfo info) {
                feeInfo = info;
                notifyReservoirDialog("unlock_chapter", false);
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onGoldTask(GoldPushTask task) {
            }

            @Override
            public void onReadTask(BookPushClaimer task) {
            }
        });
    }

    public boolean isPatchAdReadyToShow() {
        return patchAdLoader != null && patchAdLoader.getAdView() != null;
    }

    /**
     * Notifies a single item with a payload so the adapter can update the ad in place without
     * rebinding the whole row.
     */
    public void onAdPlaybackStarted(int playIndex, Object playInfo) {
        if (isViewAttached() && getView().isRecyclerReady()) {
            getView().getRecyclerView().getAdapter().notifyItemChanged(playIndex, playInfo);
        }
    }

    /**
     * Resumes listening paused by an ad, then, when the page came from the same book in the TXT
     * reader, sets the current position as the activity result so the reader can jump there.
     */
    public void refreshAdLayout() {
        if (isAdPauseListen()) {
            resumeAfterAd();
        }
        if (APP.getCurrActivity() != null) {
            if (ttsHolder != null && ttsHolder.ttsData != null && isBookBrowserTxt()) {
                Intent intent = new Intent();
                intent.putExtra(CLOSE_WITH_POSITION_KEY, ttsHolder.ttsData.getPosition());
                getView().setResult(Activity.RESULT_OK, intent);
            }
        }
    }

    /**
     * Refreshes one timing row after 100 ms with the item animator removed, so the change is not
     * animated.
     */
    public void updateTimingTextForRemain(final int position) {
        getView().getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached() && getView().getRecyclerView() != null) {
                    getView().getRecyclerView().setItemAnimator(null);
                    getView().notifyItemChanged(position);
                }
            }
        }, 100L);
    }

    public boolean hasSoundConfig() {
        return soundConfig != null;
    }

    /**
     * Records the click, then shows the unlock popup when the timer is shown for the remaining
     * free time, or toasts the remaining hours otherwise.
     */
    public void openSourceFromBrowser() {
        if (!isViewAttached()) {
            return;
        }
        trackUnlockTime("click_Item");
        if (isTimerShown(getRemainFreeTime())) {
            getView().showUnlockPopup(true);
        } else {
            APP.showToast("还可听" + TtsUtils.formatHours(getRemainFreeTime()) + "小时，快去听书吧～～");
        }
    }

    /**
     * Resets get_Item tracking and shows a zero-time tick with the popup; the unlock-start mark is
     * passed only when an unlock config exists.
     */
    public void openBookFromSource(boolean markUnlockTimeStart) {
        if (!isViewAttached()) {
            return;
        }
        getItemTracked = false;
        getView().onLoadingProgressTick(0L, true, markUnlockTimeStart && adExtras != null);
    }

    /**
     * gotoRead URLs are parsed for bookId, encStr and previous_page and opened directly; if
     * parsing or opening throws, the URL is opened generically. Any other URL goes to the plugin
     * router.
     */
    public void handleUrlJump(String url) {
        if (!isViewAttached() || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains("/zybook3/u/p/gotoRead.php?")) {
            try {
                Uri uri = Uri.parse(url);
                BookEntrance.openBook(uri.getQueryParameter("bookId"), uri.getQueryParameter("encStr"), uri.getQueryParameter("previous_page"));
            } catch (Exception e) {
                DyncHelper.openUrl(getView().getActivity(), url, null);
            }
        } else {
            PluginRely.startActivityOrFragment(getView().getActivity(), url, null);
        }
    }

    /**
     * Sends a popup-button analytics event with book and 1-based chapter ids; JSON failures are
     * swallowed.
     */
    public void trackPopupButton(String eventName, String positionName, String buttonName) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("block", "弹窗");
            obj.put("position", positionName);
            obj.put("content", "听书业务");
            obj.put("button", buttonName);
            obj.put("item_id", getBookIdText());
            obj.put("chapters_id", getChapterIndexText());
            SensorsDataHelper.trackEvent2(eventName, obj);
        } catch (Exception e) {
        }
    }

    /**
     * Three paths: opened from the same book in the TXT reader returns the position and finishes;
     * a local file opens a reader at the current position; otherwise the online book opens with
     * the position in its bundle.
     */
    public void openOriginalText() {
        if (APP.getCurrActivity() == null || !isViewAttached() || book == null) {
            return;
        }
        if (ttsHolder == null || ttsHolder.ttsData == null) {
            return;
        }
        trackPlayButtonClick("阅读原文");
        if (isBookBrowserTxt()) {
            Intent intent = new Intent();
            intent.putExtra(CLOSE_WITH_POSITION_KEY, ttsHolder.ttsData.getPosition());
            getView().setResult(Activity.RESULT_OK, intent);
            getView().finish();
        } else if (FILE.isExist(book.getBookItem().mFile)) {
            BookEntrance.openBookBrowser(APP.getCurrActivity(), book.getBookItem().mFile, ttsHolder.ttsData.getPosition(), !isInBookshelf(book));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(Activity_BookBrowser_TXT.ciHchNBBBji, ttsHolder.ttsData.getPosition());
            BookEntrance.openOnlineBook(getSaveBookId(), bundle);
        }
    }

    /**
     * Does nothing when the chapter is already the current one and playing; otherwise asks the
     * engine for that chapter's start position and plays from it.
     */
    public void playChapterAt(int chapterIndex) {
        if (isPlayerResumedFlag()) {
            return;
        }
        if (isViewAttached()) {
            getView().updateHeaderPlayState("5");
        }
        if (chapterIndexData != null && chapterIndexData.getValue() != null && chapterIndexData.getValue().intValue() == chapterIndex
                && TtsEntryUtils.getInstance().player.isStatus(TTSStatus.Play)) {
            return;
        }
        String position = ttsHolder.engine.getChapterPosition(chapterIndex);
        ttsHolder.player.playFromPosition(position);
    }

    /**
     * Runs the plugin check only when the book is not forbidden and the plugin is unavailable; in
     * every other case, forbidden books included, it requests VIP info while attached.
     */
    public void playAfterCheck() {
        if (!isBookForbidden() && !isPlaybackAvailable()) {
            checkPluginAndStart();
            return;
        }
        if (isViewAttached()) {
            requestVipInfo();
        }
    }

    /**
     * Checks whether a chapter download for this book is running, using the epub book key for type
     * 24 or the file path otherwise (the hash code string when there is no item). If so, it shows
     * the exit dialog and returns true: choice 1 keeps everything, choice 12 cancels the download
     * and exits the player.
     */
    public boolean isTtsPlayingNow() {
        AbstractBook book = this.book;
        BookItem bookItem = book == null ? null : book.getBookItem();
        String filePath = bookItem == null ? String.valueOf(hashCode()) : bookItem.mFile;
        final String bookKey = EpubKeys.getBookKey(bookItem == null ? "0" : "" + bookItem.mBookID);
        boolean isRunning = isEpubBook()
                ? EpubTaskManager.getInstance().isDownloading(bookKey)
                : EBK3ChapDownloadKey.getInstance().isDownloading(filePath);
        if (isRunning) {
            final String finalFilePath = filePath;
            APP.showDialog(getView().getString(R.string.exit_reading),
                    APP.getString(R.string.chap_download_cache_tip),
                    R.array.chap_cache_download, new IDefaultFooterListener() {

                        @Override
                        public void onEvent(int i, Object obj) {
                            if (i == 1) {
                                return;
                            }
                            if (i == 12) {
                                if (isEpubBook()) {
                                    EpubTaskManager.getInstance().cancelDownload(bookKey);
                                } else {
                                    EBK3ChapDownloadKey.getInstance().cancel(finalFilePath);
                                }
                                getView().exitConfirmed = true;
                                getView().exitPlayer();
                            }
                        }
                    }, null);
            return true;
        }
        return false;
    }

    /** 交互事件上报 ***/
    public void trackPlayButtonClick(String buttonName) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("block", "item");
            obj.put("position", "TTS听书");
            obj.put("content", "听书业务");
            obj.put("button", buttonName);
            obj.put("item_id", getBookIdText());
            obj.put("chapters_id", chapterIndex + 1);
            SensorsDataHelper.trackEvent2("click_Item", obj);
        } catch (Exception e) {
        }
    }

    /** TTS实例是否存在，以及TTS插件是否可用 ***/
    public boolean isPlaybackAvailable() {
        return TtsEntryUtils.getInstance() != null && TtsEntryUtils.getInstance().player != null && TtsEntryUtils.getInstance().player.isPluginLoaded();
    }

    public void setBottomAdFlag(boolean isLoading) {
        if (bottomAdLoader != null) {
            bottomAdLoader.setPatchAdFlag(isLoading);
        }
    }

    public void setAdPlayingFlag(boolean isPlaying) {
        adPlayingFlag = isPlaying;
    }

    public void setPatchAdNeeded(boolean needed) {
        patchAdNeeded = needed;
    }

    public void setPatchAdShowing(boolean showing) {
        if (patchAdLoader != null) {
            patchAdLoader.setShowing(showing);
        }
    }

    public void resetPatchAd() {
        if (patchAdLoader != null) {
            patchAdLoader.recordCloseTime();
        }
    }

    public void setPatchAdFlag(boolean isLoading) {
        if (patchAdLoader != null) {
            patchAdLoader.setPatchAdFlag(isLoading);
        }
    }

    /**
     * When listening was paused by an ad, it resumes TTS for this book unless an unlock-time
     * reward video is playing; the ad-pause state is cleared in every case.
     */
    public void resumeAfterAd() {
        if (PluginRely.isDebuggable()) {
            new StringBuilder()
                    .append("\u5e7f\u544a\u7ed3\u675f \uff0c\u91cd\u65b0\u6253\u5f00\u542c\u4e66 \n \u662f\u5426\u662f\u5e7f\u544a\u6253\u65ad\u7684\u542c\u4e66 \uff1f : ")
                    .append(isAdPauseListen())
                    .append("\n \u662f\u5426\u514d\u8d39\u542c\u4e66\u65f6\u957f\u5230\u671f\u4e86 \u6216\u8005\u6b63\u5728\u64ad\u653e\u6fc0\u52b1\u89c6\u9891 \uff1f : ")
                    .append(AdUtil.isPlayUnlockTimeVideo())
                    .append("\n\n\u672c\u6b21\u662f\u5426\u91cd\u542f\u542c\u4e66 \uff1f : ")
                    .append(isAdPauseListen() && !AdUtil.isPlayUnlockTimeVideo()).toString();
        }
        if (isAdPauseListen()) {
            if (PluginRely.isDebuggable()) {
                int lastTingBookId = AudioRecoverUtils.getLastTingBookId();
                int bookId = getBookId();
                new StringBuilder()
                        .append("\u91cd\u65b0\u542f\u52a8\u542c\u4e66  \n  \u5173\u95ed\u5e94\u7528\u65f6\u6700\u540e\u7684\u64ad\u653e\u4efb\u52a1\u7684id : ")
                        .append(lastTingBookId).append("\n  \u5f53\u524d\u5373\u5c06\u5f00\u59cb\u7684bookId \uff1f : ")
                        .append(bookId).append("\n  \u662f\u5426\u6ee1\u8db3\u64ad\u653e\u8981\u6c42  \uff1f : ")
                        .append(lastTingBookId == bookId).toString();
            }
            if (!AdUtil.isPlayUnlockTimeVideo()) {
                AdUtil.resumeTTSListen(getBookId());
            }
        }
        setAdPauseListen(false);
    }

    public void setAdVideoListener(AdVideoListener listener) {
        this.adVideoListener = listener;
    }

    public void setAdPauseListen(boolean listen) {
        AdUtil.setAdPauseListen(listen);
    }

    /**
     * The new speed is saved in the read config before the player applies it, so later sessions
     * start at this speed.
     */
    public void setVoiceSpeed(int newSpeed) {
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(newSpeed);
        ttsHolder.player.setSpeed(newSpeed);
    }

    /**
     * Starts downloading chapters that are still missing. It stops if a download is already
     * running (epub checks the book key, then the chapter key) or the book is neither local nor
     * downloadable. It scans from the start chapter for the first zero-based chapter needing
     * download and converts it to a 1-based index for the download request.
     */
    public void downloadBook(int chapterCount) {
        if (book == null) {
            return;
        }
        trackPlayButtonClick("下载");
        BookItem bookItem = book.getBookItem();
        int bookID = bookItem.mBookID;
        boolean downloading;
        if (bookItem.mType == 24) {
            downloading = EpubTaskManager.getInstance().isDownloading(EpubKeys.getBookKey("" + bookID));
            if (!downloading) {
                downloading = EpubTaskManager.getInstance().isDownloading(EpubKeys.getChapterKey("" + bookID));
            }
        } else {
            downloading = EBK3ChapDownloadKey.getInstance().isDownloading(bookItem.mFile);
        }
        if (downloading) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }
        AbstractBook currentBook = book;
        if (!(currentBook instanceof LocalBook) && !(currentBook instanceof DownloadableBook)) {
            return;
        }
        // 找到第一个需要下载的章节
        int startChapter = currentBook.getStartChapterIndex();
        while (startChapter < book.getChapterCount() && (bookItem.mType == 24
                ? !((DownloadableBook) book).needDownloadChapter(startChapter)
                : !((LocalBook) book).needDownloadChapter(startChapter))) {
            startChapter++;
        }
        // Example: first missing zero-based chapter 4 becomes start index 5.
        int curChapterIndex = startChapter + 1;
        if (bookItem.mType == 24) {
            ChapPackFeeInfo packFeeInfo = new ChapPackFeeInfo();
            packFeeInfo.bookId = bookID;
            packFeeInfo.bookName = bookItem.mName;
            packFeeInfo.startIndex = curChapterIndex;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookID);
            PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
            if (!privilegeManager.hasPrivilege(false, true)) {
                // Without the privilege the epub range is capped: start 5 with chapterCount 10
                // gives onlyEndIndex 14, and a chapterCount of 0 gives 5.
                packFeeInfo.onlyEndIndex = packFeeInfo.startIndex + (chapterCount > 0 ? chapterCount - 1 : 0);
            }
            SerializedEpubTaskManager.getInstance().enqueue(1, url, packFeeInfo, buildDownloadCallback(), buildPackFeeCallback());
        } else {
            // EBK3 books download from the 1-based start through the book's chapter count.
            EBK3ChapDownloadKey.getInstance().download(bookID, curChapterIndex, bookItem.mFile, book.getChapterCount());
        }
    }

    /**
     * A null bean resets the menu count. An svip offer with vBuy 1 takes priority; otherwise a
     * regular vBuy of 1 shows the buy dialog, and any other value resets the menu count.
     */
    public void applyVipBean(VipBean vipBean) {
        if (getView() == null) {
            return;
        }
        if (vipBean == null) {
            getView().updateMenuCount(0);
            return;
        }
        SVip sVip = vipBean.svip;
        if (sVip != null && sVip.vBuy == 1) {
            TTSPlayerFragment playerView = getView();
            playerView.showVipBuyDialog(true, sVip.isVipUser ? 1 : 0, sVip.isVipBook ? 1 : 0);
            return;
        }
        if (vipBean.vBuy == 1) {
            getView().showVipBuyDialog(false, vipBean.isVipUser ? 1 : 0, vipBean.isVipBook ? 1 : 0);
        } else {
            getView().updateMenuCount(0);
        }
    }

    /**
     * Toggles the player between play and pause; returns false when the book forbids TTS or there
     * is no player.
     */
    public boolean openChapterComment() {
        if (isBookForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        TtsEntryUtils instance = ttsHolder;
        if (instance != null && instance.player != null) {
            instance.player.togglePlay();
            return true;
        }
        return false;
    }

    /**
     * Only when the player reports a successful start is Play broadcast, first to the entry
     * callback and then to each registered callback, skipping nulls.
     */
    public void startPlay(PluginUpdateCallback callback) {
        if (ttsHolder != null && ttsHolder.player != null && ttsHolder.player.start(callback)) {
            if (ttsHolder != null && ttsHolder.ttsData != null) {
                TtsCallback statusListener = ttsHolder.ttsData.entryCallback;
                if (statusListener != null) {
                    statusListener.onStatusChanged(TTSStatus.Play);
                }
                for (TtsCallback listener : ttsHolder.ttsData.getCallbacks()) {
                    if (listener != null) {
                        listener.onStatusChanged(TTSStatus.Play);
                    }
                }
            }
        }
    }

    public void setShortPlayFlag(boolean enabled) {
        this.shortPlayEnabled = enabled;
    }

    public void setPatchAdEnabled(boolean enabled) {
        this.patchAdEnabled = enabled;
    }

    public void setForceAdFlag(boolean force) {
        this.forceAdFlag = force;
    }

    /**
     * Passing null, as release does, detaches the manager from the player.
     */
    public void setReadTaskProgressManager(IReadTaskProgressManager manager) {
        if (ttsHolder != null && ttsHolder.player != null) {
            ttsHolder.player.setReadTaskProgressManager(manager);
        }
    }

    /**
     * Stops at the last chapter with a toast, or when the engine has no next position; otherwise
     * records the click and plays from the next chapter's start.
     */
    public void playNextChapter() {
        if (isPlayerResumedFlag()) {
            return;
        }
        if (isViewAttached()) {
            getView().updateHeaderPlayState("5");
        }
        int chapterCount = book.getChapterCount();
        if (ttsHolder.ttsData.getCurtCatalogIndex() == chapterCount - 1) {
            APP.showToast(R.string.tts_already_is_last_chapter);
            return;
        }
        String position = ttsHolder.engine.getNextPosition();
        if (position == null) {
            return;
        }
        trackPlayButtonClick("下一章");
        ttsHolder.player.playFromPosition(position);
    }

    /**
     * Moves back by the character count TtsUtils.roundScale gives for -15000; seekToPosition
     * clamps the result at 0.
     */
    public void seekBack15s() {
        TtsBookData data = getValidTtsData();
        if (data == null) {
            return;
        }
        seekToPosition(data, data.progressCache.readChars + TtsUtils.roundScale(-15000));
        trackPlayButtonClick("前进15秒");
    }

    /**
     * Moves ahead by the character count TtsUtils.roundScale gives for 15000; seekToPosition
     * clamps the result at the loaded total.
     */
    public void seekForward15s() {
        TtsBookData data = getValidTtsData();
        if (data == null) {
            return;
        }
        seekToPosition(data, data.progressCache.readChars + TtsUtils.roundScale(15000));
        trackPlayButtonClick("后退15秒");
    }

    /**
     * An uninitialised player is started from the session's stored position instead of resumed;
     * otherwise any other media playback is stopped first so the two do not play together.
     */
    public void resumePlay(Runnable runnable) {
        if (isBookForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isPlaybackAvailable()) {
            checkPluginAndStart();
            return;
        }
        if (ttsHolder != null && ttsHolder.player != null) {
            if (!ttsHolder.player.isInited()) {
                ttsHolder.player.playFromPosition(ttsHolder.ttsData.getPosition());
                return;
            }
            MediaPlayerManager.getInstance().stopPlay();
            ttsHolder.player.resume(runnable);
        }
    }

    public void showMenu() {
        if (isPlayerResumedFlag()) {
            return;
        }
        getView().onMenuClick();
    }

    /**
     * While the page is showing, the ad-pause state is cleared and listening continues; otherwise
     * listening is paused and marked as ad-paused so resumeAfterAd can restart it.
     */
    public void checkPauseForAd() {
        if (!isViewAttached()) {
            return;
        }
        if (getView().isShowing()) {
            AdUtil.isDebug();
            setAdPauseListen(false);
            return;
        }
        setAdPauseListen(true);
        AdUtil.pauseListen();
    }

    /**
     * percent is a fraction of the loaded text: 0.25 of 4000 characters seeks to character 1000.
     * It does nothing unless attached, the plugin is available and a non-empty progress cache
     * exists.
     */
    public void seekToPercent(float percent) {
        if (isViewAttached() && isPlaybackAvailable()) {
            if (ttsHolder != null) {
                TtsBookData data = ttsHolder.ttsData;
                if (data != null) {
                    TtsBookData.ProgressCache progress = data.progressCache;
                    if (progress != null && progress.totalChars != 0) {
                        Util.timeToMediaString((long) (progress.totalDuration * percent));
                        trackPlayButtonClick("听书进度条");
                        seekToPosition(data, Math.round(percent * data.progressCache.totalChars));
                    }
                }
            }
        }
    }

    public void togglePlayback() {
        if (ttsHolder != null && ttsHolder.player != null) {
            ttsHolder.player.togglePlay();
        }
    }

    public void pausePatchAd() {
        if (patchAdLoader != null) {
            patchAdLoader.pause();
        }
    }

    public void resumePatchAd() {
        if (patchAdLoader != null) {
            patchAdLoader.resume();
        }
    }

    /**
     * Stops at the first chapter with a toast, or when the engine has no previous position;
     * otherwise records the click and plays from the previous chapter's start.
     */
    public void playPrevChapter() {
        if (isPlayerResumedFlag()) {
            return;
        }
        if (isViewAttached()) {
            getView().updateHeaderPlayState("5");
        }
        if (ttsHolder.ttsData.getCurtCatalogIndex() == 0) {
            APP.showToast(R.string.tts_already_is_first_chapter);
            return;
        }
        String position = ttsHolder.engine.getPreviousPosition();
        if (position == null) {
            return;
        }
        trackPlayButtonClick("上一章");
        ttsHolder.player.playFromPosition(position);
    }

    public long getRemainFreeTime() {
        return PrivilegeManager.getInstance().getRemainFreeTime();
    }

    public TtsPlayer getPlayerInstance() {
        if (ttsHolder != null && ttsHolder.player != null) {
            return ttsHolder.player;
        }
        return null;
    }

    /**
     * False without a book; otherwise delegates to Util.hasNeedDownChap.
     */
    public boolean hasNeedDownChap() {
        if (book == null) {
            return false;
        }
        return Util.hasNeedDownChap(book);
    }

    /**
     * Binds the session to the page. Without a book or engine core it toasts and finishes. For a
     * fresh open it starts an uninitialised shared player, continues one playing the same book, or
     * installs this session as shared and runs the plugin check. A reattach installs the session
     * and posts 3 or 4 from the current play state. It then requests sound config and fee info,
     * sets the download label and checks cloud progress.
     */
    public void initPlayer(boolean fromBean) {
        TtsEntryUtils manager = ttsHolder;
        AbstractBook currentBook = book = manager.ttsData.book;
        EngineBaseCore currentCore = engineCore = manager.engine.baseCore;
        if (currentBook == null || currentCore == null) {
            PluginRely.showToast(R.string.str_tts_failed);
            if (isViewAttached()) {
                getView().finish();
            }
            return;
        }
        bindPlayerData();
        // The progress listener is bound before play starts so the first progress and chapter
        // callbacks reach this page.
        ttsHolder.player.bindPresenter(this, new TtsProgressListener());
        initTtsListener();
        if (fromBean) {
            if (ttsHolder == TtsEntryUtils.getInstance() && isPlaybackAvailable()) {
                if (!ttsHolder.player.isInited()) {
                    startPlay(null);
                } else if (TtsEntryUtils.isPlayingSameBook(saveBean.getFilePath(), saveBean.getBookID())) {
                    ttsHolder.player.continuePlay();
                    playStateLiveData.postValue(3);
                }
            } else {
                TtsEntryUtils.setInstance(ttsHolder);
                if (!isBookForbidden()) {
                    checkPluginAndStart();
                }
            }
        } else {
            TtsEntryUtils.setInstance(ttsHolder);
            if (TtsEntryUtils.isPlaying()) {
                playStateLiveData.postValue(3);
            } else {
                playStateLiveData.postValue(4);
                // Keeps the player's paused state in step with the posted Pause code.
                ttsHolder.player.syncPaused();
            }
        }
        requestSoundConfig();
        handleUnlockResult(getBookIdText(), getChapterIndexText());
        boolean downloaded = !hasNeedDownChap();
        showDownloadState(downloaded ? "已下载" : "下载", downloaded);
        // A forbidden book stops here, after the fee, sound and download requests, so the fee-page
        // toast, cloud prompt and seek state are skipped.
        if (!book.isTtsEnabled()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (engineCore.isHtmlFeePageCur()) {
            APP.showToast(R.string.book_pre_read_tts);
        }
        if (needSyncServerPos) {
            handleAlertCloudSys();
        }
        // The plugin-upgrade toast is shown once; the flag is cleared right after.
        if (TTSilentSDownloadManager.getInstance().isNeedToastUpdate()) {
            APP.showToast("语音朗读插件已完成升级");
            TTSilentSDownloadManager.getInstance().setNeedToastTips(false);
        }
        getView().refreshSeekEnable();
    }

    /**
     * A null unlock config means no timer, unlocking allowed and zero time. Otherwise the timer
     * visibility comes from the config, and the remaining free time and canUnlock are only read
     * when the timer is shown; adExtras keeps the bundle for refreshRemainTime.
     */
    public void fillTimerInfo(TTSPlayPage.VoicePlay play) {
        Bundle bundle = VideoAdManager.getListenUnlockConfig();
        adExtras = bundle;
        long remainFreeDuration = 0L;
        if (bundle == null) {
            play.isShowTimer = false;
            play.canUnlock = true;
            play.remainFreeTime = 0L;
        } else {
            boolean showTimerLayout = AudioRecoverUtils.isShowTimerLayout(bundle);
            if (showTimerLayout) {
                remainFreeDuration = getRemainFreeTime();
                play.canUnlock = isTimerShown(remainFreeDuration);
            }
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " showTimerLayout " + showTimerLayout + " remainFreeDuration " + remainFreeDuration);
            play.isShowTimer = showTimerLayout;
            play.remainFreeTime = remainFreeDuration;
        }
    }

    /**
     * An installed plugin below version 42 triggers an update. Otherwise, when a download task
     * exists, the saved version is older than the newest and the plugin reports an update, it
     * updates and shows the tts_init reservoir dialog. In every other case play starts, with the
     * update callback passed along.
     */
    public void checkPluginAndStart() {
        String downloadFullPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownload task = FileDownloadManager.getInstance().getTask(downloadFullPath);
        float savedVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
        PluginBase plugin = new TTSPlugin("plugin_tts");
        if (plugin.isInstall(0.0, false) && plugin.getCurrVersion() < MIN_PLUGIN_VERSION) {
            pluginUpdateCallback.onConfirm();
            return;
        }
        double pluginNewestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        if (task != null && savedVersion < pluginNewestVersion && plugin.hasUpdate(pluginNewestVersion)) {
            pluginUpdateCallback.onConfirm();
            notifyReservoirDialog("tts_init", true);
        } else {
            startPlay(pluginUpdateCallback);
        }
    }

    /**
     * Treated as paid until fee info arrives.
     */
    public boolean isFeeEnabled() {
        if (feeInfo != null) {
            return !feeInfo.isFree;
        }
        return true;
    }

    public boolean isBottomAdLoading() {
        return bottomAdLoader != null && bottomAdLoader.getPatchAdFlag();
    }

    /**
     * False until both book and engineCore are set by initPlayer, even for a forbidden book.
     */
    public boolean isBookForbidden() {
        return book != null && engineCore != null && (ttsForbidden || !book.isTtsEnabled());
    }

    public boolean isPatchAdShowing() {
        return patchAdLoader != null && patchAdLoader.isShowing();
    }

    public boolean isBottomAdVisible() {
        return bottomAdVisible;
    }

    public boolean isPatchAdLoading() {
        return patchAdLoader != null && patchAdLoader.getPatchAdFlag();
    }

    public boolean canShowPatchAd(String scene) {
        return patchAdLoader != null && patchAdLoader.isSceneAllowed(scene);
    }

    /**
     * Types 9 and 10 use the EBK3 listener, which reports its own end index; type 24 uses the epub
     * listener, which reports total - 1; other types get no listener.
     */
    public void registerDownloadListener() {
        if (book != null) {
            final BookItem bookItem = book.getBookItem();
            int type = bookItem.mType;
            if (type != 9 && type != 10) {
                if (type == 24) {
                    SerializedEpubTaskManager.getInstance().setProgressListener("" + bookItem.mBookID,
                            new EpubDownloadTasks.DownloadProgressListener() {
                                @Override
                                public void onEventProgress(EpubDownloadTasks.DownloadEvent event, boolean done) {
                                    onDownloadProgress(done, event.current, event.start, event.total - 1);
                                }
                            });
                }
            } else {
                EBK3ChapDownloadKey.getInstance().setDownloadListener(new Ebk3DownloadListener() {
                    @Override
                    public void onEventProgress(Ebk3DownloadEvent event, boolean done) {
                        onDownloadProgress(done, event.current, event.start, event.end);
                    }
                });
            }
        }
    }

    public boolean isAdPauseListen() {
        return AdUtil.isAdPauseListen();
    }

    public boolean isPatchAdCountingDown() {
        return patchAdLoader != null && patchAdLoader.isCountingDown();
    }

    /**
     * Always reloads the unlock config before refreshing the display, unlike onRemainTimeChanged.
     */
    public void updateRemainTime(long timestamp, boolean markUnlockTimeStart) {
        if (!isViewAttached()) {
            return;
        }
        adExtras = VideoAdManager.getListenUnlockConfig();
        this.eventTimestamp = timestamp;
        refreshRemainTime(timestamp, markUnlockTimeStart);
    }

    public String getBookName() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mName;
        }
        return "";
    }

    /**
     * Handles pack fee results, delayed start, timing text and voice dialog refresh. Any other
     * message counts as unhandled and goes to the base class; messages 111, 112 and 600 are also
     * copied to the engine's handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 920018:
                handleChapPackFee(msg);
                break;
            case 90076:
                startPlay(null);
                break;
            case 90074:
                if (getView() != null) {
                    getView().updateTimingText((Integer) msg.obj);
                }
                break;
            case 8800000:
                if (isViewAttached()) {
                    getView().refreshVoiceDialog();
                }
                break;
            default:
                // 转发给TTS引擎处理
                if (getHandlerForMessages() != null) {
                    int what = msg.what;
                    if (what == 111 || what == 112 || what == 600) {
                        // A copy is sent because the message being dispatched is still in use and
                        // cannot be queued again.
                        Message copy = new Message();
                        copy.copyFrom(msg);
                        getHandlerForMessages().sendMessage(copy);
                    }
                }
                handled = false;
                break;
        }
        return handled || super.handleMessage(msg);
    }

    public String getPatchAdInfo() {
        return patchAdLoader.getAdStyle();
    }

    public void stopPatchAd() {
        if (patchAdLoader != null) {
            patchAdLoader.stop();
        }
    }

    /**
     * Reads the shared instance's engine core; a ChapterItem gives its id plus one, anything else
     * gives "-1".
     */
    public String getChapterIndexText() {
        Object catalogItemCur = TtsEntryUtils.getInstance().engine.baseCore.getCatalogItemCur();
        return String.valueOf(catalogItemCur instanceof ChapterItem ? ((ChapterItem) catalogItemCur).getId() + 1 : -1);
    }

    /**
     * Loads immediately, skipping the interval and page-visibility checks and leaving
     * lastRequestTime and the timer as they are.
     */
    public void loadBottomAd() {
        if (bottomAdLoader != null && NetTypeUtil.isNetworkAvailable() && !AdUtil.isInNoAdTime()) {
            setBottomAdFlag(true);
            bottomAdLoader.loadPatchAd(getView().getActivity());
        }
    }

    /**
     * All conditions must hold: outside the no-ad period, not in short-play mode, no load in
     * flight, enabled, and the scene allowed by the fetched tactic.
     */
    public boolean shouldShowPatchAd(String scene) {
        return !AdUtil.isInNoAdTime() && !isPlayingUnlock() && !isPatchAdLoading() && isPatchAdEnabled() && canShowPatchAd(scene);
    }

    /**
     * Replaces the listener before loading, so this load's result goes to the given callback
     * instead of any earlier one.
     */
    public void loadPatchAd(PatchAdCallback patchAdCallback) {
        setPatchAdFlag(true);
        patchAdLoader.setAdListener(buildPatchAdCallback(patchAdCallback));
        patchAdLoader.loadPatchAd(getView().getActivity());
    }

    /**
     * Reloads the unlock config only when the new timestamp is more than 300000 ms below the
     * previous one: previous 900000 and new 590000 differ by 310000, so it reloads.
     */
    public void onRemainTimeChanged(long timestamp, boolean markUnlockTimeStart) {
        if (!isViewAttached()) {
            return;
        }
        if (this.eventTimestamp - timestamp > 300000L) {
            adExtras = VideoAdManager.getListenUnlockConfig();
        }
        this.eventTimestamp = timestamp;
        refreshRemainTime(timestamp, markUnlockTimeStart);
    }

    public boolean isPatchAdVideoPlaying() {
        return patchAdLoader != null && patchAdLoader.isVideoPlaying();
    }

    public boolean isBottomAdFinished() {
        return bottomAdLoader != null && bottomAdLoader.isFinished();
    }

    public boolean isPlayerActive() {
        return TtsEntryUtils.getInstance() != null && TtsEntryUtils.getInstance().player != null
                && TtsEntryUtils.getInstance().player.isActive();
    }

    public boolean isPatchAdFinished() {
        return patchAdLoader != null && patchAdLoader.isFinished();
    }

    /**
     * Detaches observers and LiveValues, unbinds the state listener and progress callback, and
     * clears the read-task manager. If the player allows background play and keepPlaying is false,
     * progress is synced and the session kept; otherwise a session that is not the shared instance
     * has its player and engine released and is dropped. The shared session is left running.
     */
    public void release(boolean keepPlaying) {
        if (ttsHolder == null) {
            return;
        }
        if (chapterLiveData != null && chapterObserver != null) {
            chapterLiveData.removeObserver(chapterObserver);
        }
        if (eventLiveData != null && eventObserver != null) {
            eventLiveData.removeObserver(eventObserver);
        }
        if (playLiveData != null) {
            playLiveData.setObserver(null);
            playLiveData = null;
        }
        if (chapterListData != null) {
            chapterListData.setObserver(null);
            chapterListData = null;
        }
        if (ttsHolder.player != null) {
            ttsHolder.player.setStateListener(null);
            ttsHolder.player.bindPresenter(this, null);
        }
        if (chapterIndexData != null) {
            chapterIndexData.setObserver(null);
            chapterIndexData = null;
        }
        setReadTaskProgressManager(null);
        TtsPlayer player = ttsHolder.player;
        if (player != null && !keepPlaying && player.isBackgroundPlayEnabled()) {
            TtsEntryUtils.syncCurrentProgress(true);
        } else if (ttsHolder != TtsEntryUtils.getInstance()) {
            if (ttsHolder != null && ttsHolder.player != null && ttsHolder.engine != null) {
                ttsHolder.player.release();
                ttsHolder.engine.release();
                ttsHolder = null;
            }
        }
    }

    public boolean isPatchAdEnabled() {
        return patchAdEnabled;
    }

    public boolean isPatchAdClosed() {
        return patchAdLoader != null && patchAdLoader.isClosed();
    }

    /**
     * Checks availability of the VIDEOFREE ad slot with the fixed argument 10.
     */
    public boolean isVideoFreeAvailable() {
        return VideoAdManager.isAvailable("VIDEOFREE", "VIDEOFREE", 10);
    }

    public boolean isPatchAdNeeded() {
        return patchAdNeeded;
    }

    public boolean isForceAdFlag() {
        return forceAdFlag;
    }

    /**
     * Order matters: the patch loader and LiveValues are created before any view observes them,
     * with defaults of download 0, an empty VoicePlay, an empty chapter list and chapter index 0;
     * the recommend fetcher must exist before loadRecommend, and initBottomAd creates
     * feedAdLiveData.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initPatchAd(null);
        setPatchAdEnabled(true);
        speedLiveData = new LiveValue<>();
        downloadProgressData = new LiveValue<>();
        downloadProgressData.setValue(0);
        playLiveData = new LiveValue<>();
        playLiveData.setValue(new TTSPlayPage.VoicePlay());
        chapterNameLive = new LiveValue<>();
        titleLiveData = new LiveValue<>();
        chapterListData = new LiveValue<>();
        chapterListData.setValue(new ArrayList<>());
        chapterIndexData = new LiveValue<>();
        chapterIndexData.setValue(0);
        playStateLiveData = new LiveValue<>();
        recommendFetcher = new TtsRecommendFetcher();
        recommendLiveData = new LiveValue<>();
        voiceRecommendLiveData = new LiveValue<>();
        initBottomAd();
        otherInfoData = new LiveValue<>();
        ColdReadManager.ttsOpened = true;
        PluginRely.clearTempTimeNotToday();
    }

    /**
     * Stops the refresh timer, releases both ad loaders and clears the ad-pause state so a later
     * page does not resume for this one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAdRefreshTimer("onDestroy");
        if (bottomAdLoader != null) {
            bottomAdLoader.release();
        }
        if (patchAdLoader != null) {
            patchAdLoader.release();
        }
        setAdPauseListen(false);
    }

    /**
     * An empty bean is stored so hasSoundConfig reports true and later checks have a config to
     * read.
     */
    @Override
    public void onFailure() {
        soundConfig = new SoundConfigBean();
        if (isViewAttached() && isPatchAdNeeded()) {
            getView().refreshHeaderStatus();
        }
    }

    /**
     * Marks the page hidden, which makes requestAdRefresh refuse requests, and stops the timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPlayerResumed = false;
        stopAdRefreshTimer("onPause");
    }

    /**
     * Marks the page visible and restarts the refresh cycle, refreshes the shelf state, and sends
     * the enter and voice analytics events.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPlayerResumed = true;
        startAdRefreshTimer();
        updateAddShelfState();
        trackPlayerEnter();
        trackVoiceGet();
    }

    /**
     * Chooses between a fresh open from arguments (fromBean) and reattaching to the running or
     * last saved session, then creates or reuses the TtsEntryUtils session.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Reads the open bean, source screen, file path and voice bundle; needSyncServerPos is
        // only set when the voice bundle is present.
        Bundle voiceBundle = null;
        if (getView() != null && getView().getArguments() != null) {
            saveBean = (TTSSaveBean) getView().getArguments().getSerializable(OPEN_BEAN_DATA_KEY);
            openScreen = getView().getArguments().getString(OPEN_SCREEN_KEY, null);
            bookFilePath = getView().getArguments().getString(OPEN_BOOKPATH_KEY, null);
            voiceBundle = getView().getArguments().getBundle(CONSTANT.TTS_VOICE_FIX_KEY);
            if (voiceBundle != null) {
                needSyncServerPos = voiceBundle.getBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, false);
            }
        }
        boolean fromBean;
        if (saveBean != null) {
            // An existing shared session is destroyed when its player exists but is not inited, or
            // when it has a different file; && binds tighter than ||. Otherwise it is only stopped
            // without recording.
            if (TtsEntryUtils.getInstance() != null) {
                if (TtsEntryUtils.getInstance().player != null && !TtsEntryUtils.getInstance().player.isInited()
                        || !TtsEntryUtils.getInstance().ttsData.openBean.getFilePath().equals(saveBean.getFilePath())) {
                    TtsEntryUtils.destroyInstance();
                } else {
                    TtsEntryUtils.stopBy(BID.TTSStopBy.notRecord);
                }
            }
            fromBean = true;
        } else {
            // Without an open bean, the page reattaches: the bean is rebuilt from the running
            // session or loaded from saved state, and failing both the page finishes.
            if (TtsEntryUtils.getInstance() != null) {
                saveBean = TtsEntryUtils.buildSaveBean();
            } else {
                saveBean = TtsUtils.loadSavedBean();
            }
            if (saveBean == null) {
                PluginRely.showToast(R.string.str_tts_failed);
                if (isViewAttached()) {
                    getView().finish();
                }
                return;
            }
            fromBean = false;
        }
        // A surviving shared session is reused and reopened with the bean, then bound directly; no
        // event observer is registered in this path.
        if (TtsEntryUtils.getInstance() != null) {
            ttsHolder = TtsEntryUtils.getInstance();
            ttsHolder.openBook(saveBean, voiceBundle);
            applyVoicePlay(ttsHolder.ttsData.book, saveBean, true);
            initPlayer(fromBean);
            return;
        }
        ttsHolder = new TtsEntryUtils();
        // Shelf membership is checked before openBook, using the bean's path and id.
        boolean existInBookshelf = PluginRely.isExistInBookshelf(saveBean.getFilePath(), String.valueOf(getSaveBookId()));
        if (!ttsHolder.openBook(saveBean, voiceBundle)) {
            PluginRely.showToast(R.string.str_tts_failed);
            if (isViewAttached()) {
                getView().finish();
            }
            return;
        }
        applyVoicePlay(ttsHolder.ttsData.book, saveBean, false);
        eventLiveData = new MsgLiveData<>();
        final boolean isFromBean = fromBean;
        // Code 1 binds the player once the engine is ready, code 2 shows a loading dialog, code 3
        // toasts the message or a default failure and finishes.
        eventObserver = new Observer<MsgLiveData.Msg<Object>>() {
            @Override
            public void onChanged(MsgLiveData.Msg<Object> msg) {
                int code = msg.code;
                if (code == 1) {
                    APP.hideProgressDialog();
                    if (isViewAttached()) {
                        initPlayer(isFromBean);
                        updateAddShelfState();
                    }
                } else if (code == 2) {
                    APP.showProgressDialog("");
                } else if (code == 3) {
                    String errorMsg = msg.msg;
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        PluginRely.showToast(msg.msg);
                    } else {
                        PluginRely.showToast(R.string.str_tts_failed);
                    }
                    if (isViewAttached()) {
                        getView().finish();
                    }
                }
            }
        };
        eventLiveData.observeForever(eventObserver);
        ttsHolder.engine.setEventLiveData(eventLiveData);
        // A book not on the shelf is saved as a temporary book so the engine can use its item.
        if (!existInBookshelf) {
            if (ttsHolder != null && ttsHolder.ttsData != null) {
                AbstractBook currentBook = ttsHolder.ttsData.book;
                if (currentBook != null) {
                    AbstractBook.saveTempBook(currentBook.getBookItem());
                }
            }
        }
    }

    /** 会话里的播放器 */
    public TtsManager getTtsManager() {
        // Returns null when there is no session.
        return ttsHolder != null ? ttsHolder.ttsPlayer : null;
    }

    /**
     * 离开播放页：先存进度，再把页面从播放器上解开
     */
    public void saveAndRelease() {
        // Progress is synced before release, so the position is kept even when release tears the
        // session down.
        TtsEntryUtils.syncCurrentProgress(true);
        release(false);
    }

    /**
     * 播放页不在前台（息屏、退到后台）时贴片广告可以换一条
     */
    public boolean isPlayerVisibilityChanged() {
        // True whenever the page is not resumed.
        return !isPlayerResumed;
    }

    public boolean isTimerShown(long remainFreeDuration) {
        // Returns true for every duration, so refreshRemainTime, fillTimerInfo and
        // openSourceFromBrowser all take their timer-shown branch.
        return true;
    }

    /**
     * Passed to the player in initPlayer and replaced by null in release; it moves progress and
     * chapter changes onto the view.
     */
    class TtsProgressListener implements TtsProgressCallback {
        @Override
        public void onProgress(float percent, int current, int total, boolean cacheEnabled) {
            int pending = pendingIndex;
            TTSPlayerFragment view = getView();
            if (view == null) {
                return;
            }
            // Progress goes to the view only while the fragment is still present.
            view.updateProgress(current, total);
        }

        @Override
        public void onChapterChanged(final int index) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index < 0) {
                        chapterIndex = ttsHolder.engine.getCurrentIndex();
                    } else {
                        chapterIndex = index;
                    }
                    if (index < 0 && chapterIndex < 0) {
                        return;
                    }
                    chapterNameLive.postValue(ttsHolder.engine.baseCore.getChapterNameCur());
                    if (chapterIndexData != null) {
                        chapterIndexData.postValue(chapterIndex);
                    }
                }
            });
        }

        /**
         * Rebuilds the progress cache around a position: one block before it and one from it
         * forward, concatenated. Each block is keyed by its start position's hash with its
         * cumulative start offset. Example: lengths 120 and 300 give starts 0 and 120 and
         * totalChars 420. The cache is cleared first, so a failed load leaves it null and seeks
         * are refused.
         */
        void loadChapterText(EngineBaseCore baseCore, TtsBookData instance, String position) {
            instance.progressCache = null;
            JNIPositionContent[] nextContents = ttsHolder.engine.loadContent(position,
                    LoadDirction.next_here, 1, null);
            JNIPositionContent[] contents = TtsUtils.concatArrays(ttsHolder.engine.loadContent(position,
                    LoadDirction.pre, 1, null), nextContents);
            if (contents == null) {
                return;
            }
            instance.progressCache = instance.new ProgressCache();
            instance.progressCache.entries = new LinkedHashMap<>(contents.length);
            instance.progressCache.totalChars = 0;
            for (JNIPositionContent content : contents) {
                instance.progressCache.entries.put(content.posStart.hashCode(),
                        Pair.create(content, instance.progressCache.totalChars));
                instance.progressCache.totalChars += content.content.length();
            }
            TtsBookData.ProgressCache progress = instance.progressCache;
            progress.totalDuration = TtsUtils.toDurationMillis(progress.totalChars);
        }
    }

    /**
     * Result of one patch ad load started through loadPatchAd; buildPatchAdCallback calls exactly
     * one of the two methods per load.
     */
    public interface PatchAdCallback {
        void onFailed();

        void onLoaded();
    }

    /**
     * Patch ad close and video events forwarded from the loader listener to whoever set it through
     * setAdVideoListener.
     */
    public interface AdVideoListener {
        void onAdClose();

        void onVideoCompleted();

        void onVideoStart();
    }
}
