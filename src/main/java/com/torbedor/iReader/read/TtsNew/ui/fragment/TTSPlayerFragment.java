/*
 * Drives a full-screen text-to-speech player page. A presenter owns playback, book and ad state
 * and publishes it through observable values, and this fragment turns each change into edits of
 * the RecyclerView item list, where item 0 holds the player data and item 1 the control bar data.
 * Control-bar clicks come back to the fragment, which filters quick repeat clicks and a missing
 * presenter before delegating to the presenter or opening a bottom-sheet picker for speed, timer,
 * voice or chapters. Broadcasts, the speech timer, account changes and app foreground events feed
 * the same update paths, while a free-time "reservoir" dialog, reward videos for unlock or
 * download, a fee page and a gold-coin read task sit on top. A static reference keeps one live
 * instance, and releaseResources undoes the registrations made in onCreateView, onViewCreated and
 * the pickers.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.R;
import com.dj.cihuai.timer.DialogVisibilityHelper;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperCommon;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.ReadDurationTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ApplicationLifeManager;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.OnApplicationLifeCallback;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.privilege.VipTagFetcher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.TtsTimer;
import com.torbedor.iReader.read.TtsNew.adapter.PlayerRecyclerAdapter;
import com.torbedor.iReader.read.TtsNew.bean.AdReservoirData;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;
import com.torbedor.iReader.read.TtsNew.bean.TabBean;
import com.torbedor.iReader.read.TtsNew.bean.VoiceRecommended;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.holder.ChannelCardHolderNew;
import com.torbedor.iReader.read.TtsNew.holder.PlayerAlgorithmRecommendHolder;
import com.torbedor.iReader.read.TtsNew.holder.PlayerHeaderHolder;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerLayout;
import com.torbedor.iReader.read.TtsNew.ui.view.SoundBottomUnlockView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSSelectView;
import com.torbedor.iReader.read.TtsNew.ui.view.TtsPlayerController;
import com.torbedor.iReader.read.TtsNew.utils.BottomSheetDialogUtils;
import com.torbedor.iReader.read.TtsNew.utils.ObservableValue.ValueObserver;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsVoiceDialog;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.TtsNew.utils.ChapterListDialog;
import com.torbedor.iReader.read.chap.SerializedEpubChapterListXML;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.ui.Fetcher.GoldRewardFetcher;
import com.torbedor.iReader.read.ui.manager.TtsTimeDialogManager;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.task.gold.task.BookBrowserITimingProgress;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.LoadingFooterView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Triple;

import org.json.JSONObject;

/**
 * The fragment is itself the listener for control-bar clicks, seek-bar stops and timer picker
 * picks, and it also receives gold-timing progress and read-task calls, so all of these interfaces
 * route into the methods below.
 */
public class TTSPlayerFragment extends BaseFragment<TtsPlayerPresenter> implements PlayControllerLayout.PlayControlClickedListener, PlayControllerLayout.SeekStopTrackingListener,
        TTSSelectView.ItemSelectListener, BookBrowserITimingProgress, IReadTaskProgressManager {

    /**
     * Points at the live player page. onCreate releases and closes any other instance found here
     * before storing itself, and finish clears it only while it still points at this instance.
     */
    public static TTSPlayerFragment currentInstance;

    /**
     * Minimum gap in milliseconds between two timer repaints in onLoadingProgressTick, unless the
     * whole-second value of the remaining time has changed.
     */
    private static final long REFRESH_INTERVAL_MS = 1000L;

    /**
     * Last status passed to setPlayStatus. handlePlayAction sets 3 after a resume and 4 after a
     * pause, isStoppedState treats 0 and 4 as stopped, and the chapter list marks a chapter as
     * playing only for 3.
     */
    private int playStatus = 0;
    private OnApplicationLifeCallback lifeCallback;
    /**
     * Set when a download reward video reports a successful reward, so the following dismiss
     * callback starts the download; cleared on that dismiss or when the video dialog reports
     * choice 2.
     */
    private boolean awaitingVideoReward = false;
    private TtsPlayerController backgroundDrawable;
    private LinearLayout contentLayout;
    public com.torbedor.iReader.read.TtsNew.utils.ChapterListController ttsDataController;
    private TtsVoiceDialog voiceSelectView;
    private ReservoirManager reservoirManager;
    private SoundBottomUnlockView unlockView;
    private ChapterListDialog chapterListDialog;
    private RelativeLayout rootLayout;
    private VipTagFetcher privilegeHelper;
    private TTSSelectView speedSelectView;
    private TTSSelectView timerSelectView;
    /**
     * While true, updateDownloadText ignores its arguments and shows the plain download label in
     * the disabled state; startDownload clears it again.
     */
    public boolean downloadRequested;
    private ReadGoldProgressLayout goldProgressLayout;
    private boolean timingStarted;
    /**
     * Builds the reward video dialog offered when the user lacks the download privilege.
     */
    private TtsTimeDialogManager dataHolder = new TtsTimeDialogManager();
    /**
     * Set just before openFeeActivity starts the fee page, so onActivityResult skips its handler
     * messages for that request; reset after every result with request code 4096.
     */
    private boolean feeActivityLaunched;
    /** 去福利页领金币回来时要刷新金币状态 */
    private boolean goldClickPending;
    /** 用户确认了退出（取消下载并退出） */
    public boolean exitConfirmed;
    private boolean downloadPending;
    private ImageView goTopButton;
    private RecyclerView recyclerView;
    private PlayerRecyclerAdapter playerAdapter;
    SmartRefreshLayout refreshLayout;
    /**
     * Running sum of vertical scroll deltas from the scroll listener; scrollToTop sets it back to
     * zero.
     */
    private int scrollOffset = 0;
    private GoldRewardFetcher rewardHelper;
    private ReadTaskProgressProxy readTaskProxy;
    /**
     * Read-task events already reported as shown. handleReadTask adds each event at most once and
     * stops reporting after two entries.
     */
    private final List<String> reportedTaskEvents = new ArrayList<>();
    /**
     * Every recommended book received so far. Each new page is appended here and the whole list is
     * handed back to the adapter, so earlier pages stay on screen.
     */
    private final List<VoiceRecommended.Book> recommendBooks = new ArrayList<>();

    /**
     * Set by the application life callback when the app comes back to the foreground; onResume
     * then reports a page enter to the read duration tracker.
     */
    private boolean returnedFromBackground = false;
    /**
     * Lets onResume post the reservoir check once per pause and resume cycle; onPause sets it to
     * true again.
     */
    private boolean resumeCheckPending = true;

    public static final String TAG_PLAYER_PAGE = "TTS_PlayerPage";


    /**
     * Creates the presenter with this fragment as its view before any lifecycle method runs,
     * because nearly every method below goes through mPresenter.
     */
    public TTSPlayerFragment() {
        TtsPlayerPresenter mPresenter = new TtsPlayerPresenter(this);
        setPresenter(mPresenter);
    }


    /**
     * Adds a 48 dp go-to-top button pinned to the bottom right of the root layout, hidden until
     * refreshRecommendVisibility finds the recommendation list scrolled far enough. Only initView
     * calls it, under the algorithm recommendation test.
     */
    private void addGoTopButton() {
        goTopButton = new ImageView(getActivity());


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(48));

        goTopButton.setVisibility(View.GONE);
        goTopButton.setImageResource(R.drawable.ic_go_top_white);

        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.rightMargin = Util.dipToPixel2(20);
        lp.bottomMargin = Util.dipToPixel2(17);


        rootLayout.addView(goTopButton, lp);
    }


    /**
     * Chooses an ad action from two flags: nothing while the player is active, releasing the
     * channel-card ads (state 3) when the player is inactive inside the no-ad period, and resuming
     * all ads (state 0) when it is inactive outside that period.
     */
    public void updateBottomAd() {
        if (this.mPresenter != null && ( (TtsPlayerPresenter) this.mPresenter ).isViewAttached()) {
            // Getting here means the player is active or the no-ad period applies; the inner
            // return covers every case except an inactive player inside the no-ad period.
            if (this.mPresenter.isPlayerActive() || AdUtil.isInNoAdTime()) {
                if (this.mPresenter.isPlayerActive() || !AdUtil.isInNoAdTime()) {
                    return;
                }
                this.updatePatchAdState(3);
            } else {
                this.updatePatchAdState(0);
            }
        }
    }


    /**
     * Subscribes once to each presenter value; the callbacks then run on every publish and update
     * the chapter list controller, the adapter items or the play status. onCreateView calls this
     * after initView, so the adapter and list already exist when the first callbacks arrive.
     */
    private void observeViewModels() {
        ((TtsPlayerPresenter) this.mPresenter).downloadProgressData.observe(new ValueObserver<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                com.torbedor.iReader.read.TtsNew.utils.ChapterListController controller = TTSPlayerFragment.this.ttsDataController;
                if (controller != null) {
                    controller.notifyProgress(integer);
                }
            }
        });
        ( (TtsPlayerPresenter) this.mPresenter ).recommendLiveData.observe(new ValueObserver<TTSPlayPage.RecommendBean>() {
            @Override
            public void onChanged(TTSPlayPage.RecommendBean bean) {
                // With algorithm-based recommendation the list is fed by voiceRecommendLiveData
                // instead, so this recommendation bean is dropped.
                if (ABTestUtil.isRecommendBookByAlgorithm()) {
                    return;
                }

                updateHolder(bean);


            }
        });
        ( (TtsPlayerPresenter) this.mPresenter ).voiceRecommendLiveData.observe(new ValueObserver<VoiceRecommended>() {
            @Override
            public void onChanged(VoiceRecommended recommended) {

                // Ends the load-more footer for every page result, including the path where the
                // books are not used.
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }

                // Example: a first page of 10 books and a second page of 10 leave 20 books in
                // recommendBooks, and the holder is replaced by a bean that lists all 20.
                if (ABTestUtil.isRecommendBookByAlgorithm()) {
                    //数据累加然后回填到adapter中
                    recommendBooks.addAll(recommended.getBooks());
                    recommended.setBooks(recommendBooks);
                    updateHolder(recommended);
                    // The visibility check runs 500 ms later, after the holder update has been
                    // posted to the list.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshRecommendVisibility(recyclerView);
                        }
                    }, 500);
                }
            }
        });
        ( (TtsPlayerPresenter) this.mPresenter ).feedAdLiveData.observe(new ValueObserver<TTSPlayPage.FeedAdBean>() {
            @Override
            public void onChanged(TTSPlayPage.FeedAdBean bean) {
                updateHolder(bean);
            }
        });


        ( (TtsPlayerPresenter) this.mPresenter ).speedLiveData.observe(new ValueObserver<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateSpeed(TtsUtils.getSpeedLabel(integer));
            }
        });
        ( (TtsPlayerPresenter) this.mPresenter ).chapterIndexData.observe(new ValueObserver<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null) {
                    if (( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).book != null) {
                        // Previous is enabled for any index above 0 and next for any index below
                        // the last; with 10 chapters, index 0 gives (false, true) and index 9
                        // gives (true, false).
                        int chapterCount = ( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).book.getChapterCount();
                        updateNextPrevButtons(integer > 0, integer < chapterCount - 1);
                    }
                    com.torbedor.iReader.read.TtsNew.utils.ChapterListController controller = TTSPlayerFragment.this.ttsDataController;
                    if (controller != null) {
                        // Moves the chapter list selection to the new index.
                        controller.selectChapter(integer, true);
                    }
                    if (TTSPlayerFragment.this.mPresenter != null) {
                        if (( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).chapterIndexData != null) {
                            com.torbedor.iReader.read.TtsNew.utils.ChapterListController controller2 = TTSPlayerFragment.this.ttsDataController;
                            if (controller2 != null) {
                                // Marks the current chapter in the list, shown as playing only
                                // while the status is 3.
                                controller2.setChapterPlaying(( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).chapterIndexData.getValue(), TTSPlayerFragment.this.getPlayStatusValue() == 3);
                            }
                        }
                    }
                }
            }
        });
        ( (TtsPlayerPresenter) this.mPresenter ).chapterNameLive.observe(new ValueObserver<String>() {
            @Override
            public void onChanged(@Nullable String voiceName) {
                // A null or empty chapter name is ignored, so the header keeps the last name it
                // showed.
                if (voiceName == null || voiceName.length() == 0) {
                    return;
                }
                TTSPlayerFragment.this.updateChapterName(voiceName);
            }
        });
        ( (TtsPlayerPresenter) this.mPresenter ).otherInfoData.observe(new ValueObserver<TTSPlayPage.OtherInfo>() {
            @Override
            public void onChanged(TTSPlayPage.OtherInfo info) {
                // Books of type 10 or 5 get isFree forced on before the info is applied, whatever
                // the presenter sent.
                if (mPresenter != null && ( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).book != null && ( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).book.getBookInfo() != null
                        && ( ( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).book.getBookInfo().getBookType() == 10 || ( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).book.getBookInfo().getBookType() == 5 )) {
                    info.isFree = true;
                }
                TTSPlayerFragment.this.applyOtherInfo(info);
            }
        });
        ( (TtsPlayerPresenter) this.mPresenter ).playStateLiveData.observe(new ValueObserver<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A null status leaves playStatus unchanged, but the chapter list is still
                // refreshed from the current chapter index.
                if (integer != null) {
                    TTSPlayerFragment.this.setPlayStatus(integer);
                }
                if (mPresenter != null) {
                    if (( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).chapterIndexData != null) {
                        com.torbedor.iReader.read.TtsNew.utils.ChapterListController controller = TTSPlayerFragment.this.ttsDataController;
                        if (controller != null) {
                            controller.setChapterPlaying(( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).chapterIndexData.getValue(), TTSPlayerFragment.this.getPlayStatusValue() == 3);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests the chapter unlock status of a book with the free style and stores the parsed
     * response for that book, so later chapter checks see the new unlock data. Called after a
     * successful fee page result; ids of 0 or below are skipped without a request.
     */
    private void handleTimerAction(final int bookId) {
        if (bookId <= 0) {
            LOG.D("membership_account", "书籍ID无效，跳过解锁后资源请求");
            return;
        }

        HttpChannel channel = new HttpChannel();
        // appendURLParam adds the common request parameters to the query built here.
        String urlString = URL.URL_CHAP_UNLOCK_STATUS + "?bid=" + bookId + "&style=free&pluginVersion=0";
        String urlString2 = URL.appendURLParam(urlString);

        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object objectData) {
                // Event 5 carries the response body as a String; any parsing error is caught and
                // only logged, so a bad body leaves the stored unlock data as it was. Event 0 is
                // logged as a failed request and other events are ignored.
                if (event == 5) {
                    try {
                        String dataString = (String) objectData;
                        LOG.D("membership_account", "TTS听书解锁后锁资源请求成功: " + dataString);

                        Gson gson = new Gson();
                        SerializedEpubChapterListXML.ChapterUnlockResponse response = gson.fromJson(dataString, SerializedEpubChapterListXML.ChapterUnlockResponse.class);

                        // Only a response that parses and reports success replaces the stored data
                        // for bookId.
                        if (response != null && response.isSuccess()) {
                            // 直接更新用户锁资源数据
                            SerializedEpubChapterListXML.setUnlockResponse(bookId, response);
                            LOG.D("membership_account", "TTS听书解锁后锁资源数据更新成功，书籍ID: " + bookId);
                        } else {
                            LOG.D("membership_account", "TTS听书解锁后锁资源数据解析失败");
                        }
                    } catch (Exception e) {
                        LOG.D("membership_account", "TTS听书解锁后解析锁资源数据异常: " + e.getMessage());
                    }

                } else if (event == 0) {
                    LOG.D("membership_account", "TTS听书解锁后锁资源请求失败");
                }
            }
        });
        channel.getUrlString(urlString2);

    }

    /**
     * Switches playback from a status value. Statuses 1 and 3 pause: only when the presenter call
     * returns true are status 4 set, the header told "3" and a user click tracked. Statuses 0 and
     * 4 fall through to the resume path, and any other value is ignored.
     */
    private void handlePlayAction(int status, final boolean fromUser) {
        if (status != 0) {
            if (status == 1 || status == 3) {
                if (this.mPresenter.openChapterComment()) {
                    setPlayStatus(4);
                    updateHeaderPlayState("3");
                    if (fromUser) {
                        this.mPresenter.trackPlayButtonClick("暂停");
                    }
                }
                return;
            }
            if (status != 4) {
                return;
            }
        }
        // A user-initiated resume is flagged on the underlying player before resumePlay is
        // requested.
        if (fromUser) {
            if (this.mPresenter != null && ((TtsPlayerPresenter) this.mPresenter).isViewAttached()) {
                if (((TtsPlayerPresenter) this.mPresenter).ttsHolder != null && ((TtsPlayerPresenter) this.mPresenter).ttsHolder.ttsPlayer != null) {
                    ((TtsPlayerPresenter) this.mPresenter).ttsHolder.ttsPlayer.setResumeByUser(true);
                }
            }
        }
        // Status 3 and header state "4" are set in the callback, once the presenter reports
        // playback resumed, not at the time of the call.
        this.mPresenter.resumePlay(new Runnable() {
            @Override
            public void run() {
                setPlayStatus(3);
                updateHeaderPlayState("4");
                if (fromUser) {
                    ((TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter).trackPlayButtonClick("播放");
                }
            }
        });
    }


    /**
     * Posted 600 ms after onResume when the reservoir test applies. It exits if the manager has
     * been destroyed or another global dialog is on screen, asks the manager about the daily-give
     * scene, then runs the normal non-direct reservoir check.
     */
    private Runnable reservoirRunnable = new Runnable() {
        @Override public void run() {
            if (reservoirManager == null) {
                LOG.D(TAG_PLAYER_PAGE, "蓄水池 已经销毁");
                return;
            }
            if (GlobalFieldRely.isShowingGlobalDialog) {
                LOG.D(TAG_PLAYER_PAGE, "当前有在展示的弹窗");
                return;
            }
            reservoirManager.canShowReservoirDialog("daily_give_time", false);

            showReservoirDialogIfNeeded();
        }
    };


    /**
     * Handles the three buttons of the bottom unlock popup: cancel closes the sheet, open VIP
     * closes it and jumps to the VIP page with source detail vip_tts_lock, and watch video runs
     * the reward video flow below.
     */
    private SoundBottomUnlockView.IUnlockClickListener unlockClickListener = new SoundBottomUnlockView.IUnlockClickListener() {
        @Override
        public void clickCancel() {
            if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                BottomSheetDialogUtils.instance().dismissDialog();
            }
        }

        @Override
        public void clickOpenVip() {
            Bundle bundle = new Bundle();
            bundle.putString("event_source_detail", "vip_tts_lock");
            if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                BottomSheetDialogUtils.instance().dismissDialog();
            }
            PrivilegeManager.getInstance().jumpToVipPage(0, false, -1, bundle);
            trackPopupEvent("click_window", "开通会员");
        }

        @Override
        public void clickWatchVideo(boolean hasRewardVideo, int restTime) {
            // Without a ready reward video only a toast appears and the sheet stays open.
            if (!hasRewardVideo) {
                APP.showToast("视频准备中，请稍后再来～～");
                return;
            }
            trackPopupEvent("click_window", "看视频解锁时长");
            if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                BottomSheetDialogUtils.instance().dismissDialog();
            }
            //先还原播放状态，再调用播放
            restorePlaybackState();
            AudioRecoverUtils.showUnlockTimeTacVideo("VIDEOFREE", "VIDEO_LISTEN_UNLOCK", 20, restTime, "", new Callback() {
                // The reward callback arrives before the dismiss callback; its bundle is copied
                // here and read on dismiss, so a dismiss with no earlier reward is handled as not
                // rewarded.
                private Bundle rewardBundle;

                @Override
                public void onReply(Bundle videoResultBundle, Object... args) {
                    if (videoResultBundle == null) {
                        return;
                    }
                    String replyType = videoResultBundle.getString("video_callback_type", "");
                    if (TextUtils.isEmpty(replyType)) {
                        LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
                        return;
                    }

                    if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
                        rewardBundle = new Bundle(videoResultBundle);
                    } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
                        // The reward-video playing flag is cleared on every dismiss, rewarded or
                        // not.
                        MineRely.setPlayRewardVideo(false);
                        boolean rewardResult = rewardBundle != null ? rewardBundle.getBoolean("reward_video_result") : false;
                        boolean rewardAgain = rewardBundle != null ? rewardBundle.getBoolean("param_reward_again") : false;
                        String videoSettingId = rewardBundle != null ? rewardBundle.getString("param_video_setting_id") : "";

                        // Only a rewarded view grants time: the gold reward is requested for
                        // VIDEO_LISTEN_UNLOCK and the moment of the view is saved under a temp
                        // preference key before the UI is refreshed.
                        if (rewardResult) {
                            if (rewardHelper == null) {
                                rewardHelper = new GoldRewardFetcher();
                            }
                            long haveWatchVid = Util.getServerTimeOrPhoneTime();
                            // 记录最近一次看广告的时间
                            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", haveWatchVid);
                            rewardHelper.fetchReward(videoSettingId, "VIDEO_LISTEN_UNLOCK", rewardAgain, null);
                            // Posted to the UI thread; with the new header layout the header's ad
                            // state is refreshed, otherwise the unlock popup is shown again.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AudioRecoverUtils.setCanShowRemindGetTTSDurationTip(true);
                                    if (!ABTestUtil.showTTSNewHeader()) {
                                        showUnlockPopup(false);
                                    } else {
                                        refreshHeaderHolder();
                                    }

                                }
                            });

                        }
                    }
                }
            });
        }
    };

    /**
     * Refreshes the ad state of the player header holder among the attached children, on the UI
     * thread; returns early when the list or presenter is missing.
     */
    private void refreshHeaderHolder() {
        if (recyclerView == null || this.mPresenter == null) {
            return;
        }
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View childAt = recyclerView.getChildAt(i);
                    if (childAt == null) continue;
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childAt);
                    if (holder instanceof PlayerHeaderHolder) {
                        ((PlayerHeaderHolder) holder).refreshAdState();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Rebuilds the speed picker on every open: the old view is cleared, the items come from the
     * settings helper, and the current speed is preselected by its position among the speed
     * labels. If that lookup throws, the stored speed is reset to 50 and the item at index 2 is
     * selected.
     */
    private void showSpeedSelectDialog() {
        if (speedSelectView != null) {
            speedSelectView.clear();
        }
        speedSelectView = new TTSSelectView(getContext());

        speedSelectView.setItems(com.torbedor.iReader.read.TtsNew.utils.TtsSettingsHelper.getSpeedItems(), "当前语速");
        speedSelectView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            speedSelectView.selectItem(TtsUtils.getSpeedLabels().indexOfKey(ConfigMgr.getInstance().getReadConfig().mTTSSpeed));
        } catch (Exception e) {
            ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(50);
            speedSelectView.selectItem(2);
        }
        // A pick tracks the choice, moves the selected label, closes the sheet, updates the
        // control-bar text, sends the item's duration field to the presenter as the new speed and
        // saves the item.
        speedSelectView.setItemListener(new TTSSelectView.ItemSelectListener() {
            @Override
            public void onItemSelected(int index, TTSSelectBean bean) {
                ( (TtsPlayerPresenter) TTSPlayerFragment.this.mPresenter ).trackPopupButton("click_window", "TTS听书倍速播放", bean.content);
                speedSelectView.updateSelectedLabel(index);
                BottomSheetDialogUtils.instance().dismissDialog();
                updateSpeed(bean.content);
                ( (TtsPlayerPresenter) mPresenter ).setVoiceSpeed(bean.duration);
                com.torbedor.iReader.read.TtsNew.utils.TtsSettingsHelper.saveSpeed(bean);
            }
        });
    }

    /**
     * 刷新下，可见item中是否存在recommendHolder
     *
     * @param recyclerView
     */
    private void refreshRecommendVisibility(RecyclerView recyclerView) {
        try {
            // The cast expects the LinearLayoutManager that initView installs; any exception in
            // this method is printed and the refresh skipped.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // 获取第一个可见view的位置
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            // 获取最后一个可见view的位置
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            // Rows are looked up by adapter position; a row that is not bound yet returns null and
            // fails the instanceof test.
            for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof PlayerAlgorithmRecommendHolder) {
                    PlayerAlgorithmRecommendHolder recommendHolder = (PlayerAlgorithmRecommendHolder) viewHolder;
                    // The holder reports its visible books 100 ms later through its own item view.
                    viewHolder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recommendHolder.reportVisibleBooks();
                        }
                    }, 100);

                    int position = recommendHolder.getLastVisiblePosition();
                    // The go-to-top button shows once the holder's last visible position is 14 or
                    // more: position 14 shows it and 13 hides it.
                    if (position >= 14) {
                        //回到顶部按钮可见
                        goTopButton.setVisibility(View.VISIBLE);

                    } else {
                        goTopButton.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decides whether to open the free-time reservoir dialog. It needs a strategy that supports
     * the reservoir, no active VIP, a live manager and a presenter, and showDirectly skips the
     * manager's own permission check. Today's task index and the task list from the strategy then
     * choose between the dialog, a message to the app and doing nothing.
     */
    private void tryShowReservoirDialog(boolean showDirectly) {
        Bundle reservoirStrategy = VideoAdHelper.getReservoirStrategy();
        if (reservoirStrategy == null) {
            LOG.E(TAG_PLAYER_PAGE, "reservoir -> tryShowReservoirDialog 策略 is null");
            return;
        }
        if (!ReservoirManager.isSupportReservoir(reservoirStrategy)) {
            LOG.E(TAG_PLAYER_PAGE, "reservoir -> 未命中蓄水池实验");
            return;
        }

        if (PrivilegeManager.getInstance().isVipActive(false)) {
            LOG.E(TAG_PLAYER_PAGE, "reservoir -> 会员生效期间， 不展示蓄水池弹窗");
            return;
        }
        LOG.D(TAG_PLAYER_PAGE, "reservoir -> tryShowReservoirDialog");
        if (reservoirManager == null) {
            LOG.E(TAG_PLAYER_PAGE, "reservoir -> tryShowReservoirDialog manager is null");
            return;
        }

        if (!showDirectly) {
            if (!reservoirManager.canShowReservoirDialog("", false)) {
                return;
            }
        }


        if (mPresenter == null) {
            LOG.E(TAG_PLAYER_PAGE, "reservoir -> tryShowReservoirDialog mPresenter is null");
            return;
        }
        String dateYMD = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        long remainFreeTTSDuration = mPresenter.getRemainFreeTime();
        int showTimeLimit = reservoirStrategy.getInt("param_tts_show_dialog_time_limit");
        // The index of the last finished task is kept per day; the default -1 means none finished
        // today.
        int taskIndex = SPHelper.getInstance().getInt("SP_RESERVOIR_TASK_DONE_INDEX_" + dateYMD, -1);

        // fastjson parses the task list from the strategy's JSON string; a missing or empty list
        // stops here.
        List<AdReservoirData> reservoirDataList = JSON.parseArray(reservoirStrategy.getString("param_tts_reservoir_task", ""), AdReservoirData.class);
        if (reservoirDataList == null || reservoirDataList.size() == 0) {
            LOG.E(TAG_PLAYER_PAGE, "reservoir -> tryShowReservoirDialog 蓄水池任务 is null");

            return;
        }
        // Example: with 3 tasks, index 2 counts as all done, while 1 or the default -1 does not.
        boolean isTaskAllDone = taskIndex >= reservoirDataList.size() - 1;
        // The playing state comes from a shared preference flag, not from the presenter.
        boolean isPlaying = SPHelperCommon.getInstance().getBoolean("sp_ting_cur_is_playing", false);
        LOG.E(TAG_PLAYER_PAGE, "reservoir -> tryShowReservoirDialog remainFreeTTSDuration:" + remainFreeTTSDuration + ", showTimeLimit:" + showTimeLimit + ", isPlaying:" + isPlaying + ", showDirectly:" + showDirectly + ", isTaskAllDone:" + isTaskAllDone);
        // A direct request with every task done posts message 920035 with the book id and 1,
        // dropping any queued copy first; with tasks left the dialog opens with false.
        if (showDirectly) {
            if (isTaskAllDone) {
                if (mPresenter != null && ( (TtsPlayerPresenter) mPresenter ).book != null && ( (TtsPlayerPresenter) mPresenter ).book.getBookInfo() != null) {
                    APP.removeMessage(920035);
                    APP.sendMessage(920035, ( (TtsPlayerPresenter) mPresenter ).book.getBookInfo().mBookID, 1);
                }
            } else {
                reservoirManager.showReservoirDialog(false);
            }
        } else {
            if (isTaskAllDone) {
                LOG.E(TAG_PLAYER_PAGE, "reservoir -> tryShowReservoirDialog 蓄水池任务全部完成 不展示弹窗");
                return;
            }
            // Example: a limit of 5 gives 300000 ms, so 120000 ms of remaining free time opens the
            // dialog with true, while 400000 ms or any negative value does nothing.
            if (remainFreeTTSDuration > 0 && remainFreeTTSDuration < showTimeLimit * 60000L) {
                if (isTaskAllDone) {
                    LOG.E(TAG_PLAYER_PAGE, "reservoir -> tryShowReservoirDialog 蓄水池任务 全部完成");
                    return;
                }
                reservoirManager.showReservoirDialog(true);
            } else if (remainFreeTTSDuration == 0) {
                //判断是否播放中
                LOG.E("SP_RESERVOIR_IS_FIRST", "isPlayingWhenEnter:" + isPlayingWhenEnter + ", isPlaying:" + isPlaying);
                // With no free time left and playback running, the dialog opens only for a user
                // who was already playing when the page was created, and only once per day per
                // presenter through a preference flag.
                if (isPlaying) {
                    if (isTaskAllDone) {
                        if (mPresenter != null && ( (TtsPlayerPresenter) mPresenter ).book != null && ( (TtsPlayerPresenter) mPresenter ).book.getBookInfo() != null) {
                            APP.removeMessage(920035);
                            APP.sendMessage(920035, ( (TtsPlayerPresenter) mPresenter ).book.getBookInfo().mBookID, -1);
                        }
                    } else {
                        LOG.E("SP_RESERVOIR_IS_FIRST","isPlayingWhenEnter:" + isPlayingWhenEnter + ", isTTSTipContent:" + TtsEntryUtils.getInstance2().ttsPlayer.isNotEnoughTipContent());
                        //判断 该用户 每日 播放中 是否为 首次进入
                        if (isPlayingWhenEnter) {
                            // The key joins the day string and the presenter's hash code, so a new
                            // presenter on the same day gets a flag of its own.
                            String isFirstKey = "SP_RESERVOIR_IS_FIRST_BACK_TTS_" +
                                    AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime()) + "_" +
                                    mPresenter.hashCode();
                            LOG.E("SP_RESERVOIR_IS_FIRST", "reservoir -> 播放中首次进入前台 key:" + isFirstKey + ", 是否是首次：" + !SPHelper.getInstance().getBoolean(isFirstKey, false));
                            if (!SPHelper.getInstance().getBoolean(isFirstKey, false)) {
                                LOG.E("SP_RESERVOIR_IS_FIRST","reservoir -> 设置setBoolean");
                                SPHelper.getInstance().setBoolean(isFirstKey, true);
                                reservoirManager.showReservoirDialog(false);
                            }
                        }
                    }
                } else {
                    // Not playing with no free time left goes through the delayed play-then-pause
                    // path.
                    showReservoirDialogWithFreeTip();
                }
            }

        }
    }

    /**
     * Returns at once if the shared flag says playback is running. Otherwise playback is resumed
     * and, 1000 ms later, paused through the shared entry's player before the reservoir dialog
     * opens; both steps are skipped if that entry or its player is null by then.
     */
    private void showReservoirDialogWithFreeTip() {
        if (SPHelperCommon.getInstance().getBoolean("sp_ting_cur_is_playing", false)) {
            LOG.D(TAG_PLAYER_PAGE, "showReservoirDialogWithFreeTip 当前正在播放， return");
            return;
        }
        if (mPresenter != null) {
            ((TtsPlayerPresenter) mPresenter).resumePlay(null);
        }
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TtsEntryUtils.getInstance2() != null && TtsEntryUtils.getInstance2().ttsPlayer != null) {
                    TtsEntryUtils.getInstance2().ttsPlayer.pausePlayback();
                    reservoirManager.showReservoirDialog(false);
                }
            }
        }, 1000L);
    }

    /**
     * Reports the read-task show event for status 0 while the task manager is valid. The reported
     * event is the current content event, so each distinct event is sent once and nothing more
     * after two: events A, A, B, C report A and B only.
     */
    private void handleReadTask(int status) {
        if (status == 0 && this.readTaskProxy.isReadTaskManagerValid()) {
            if (reportedTaskEvents.size() >= 2) {
                return;
            }
            String ainmeTaskContent = readTaskProxy.getReadTaskContentEvent();
            if (reportedTaskEvents.contains(ainmeTaskContent)) {
                return;
            }
            Triple<String, String, String> taskData = buildTrackingTriple();
            String event = taskData.getFirst();
            if (!reportedTaskEvents.contains(event)) {
                reportedTaskEvents.add(event);
                SensorsDataHelper.trackReadTaskShow(taskData.getFirst(), taskData.getSecond(), taskData.getThird());
            }
        }
    }

    /**
     * Target of the visibility listener set in initReadTaskProxy.
     */
    public void onReadTaskVisibilityChanged(int status) {
        handleReadTask(status);
    }


    /**
     * Runs the reservoir check without the direct flag, so the manager's permission and the
     * free-time thresholds apply.
     */
    private void showReservoirDialogIfNeeded() {
        tryShowReservoirDialog(false);
    }

    /**
     * Requests the bottom ad only with a network, an attached presenter whose bottom ad is
     * visible, and outside the no-ad period; in debug builds the same conditions are logged first.
     */
    private void tryLoadBottomAd() {
        if (!NetTypeUtil.isNetworkAvailable()) {
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad", "请求听书底部广告 \n" + "=========================== 当前条件 =============================\n"
                    + " view.hashCOde ？  ： " + this.hashCode() + "\n" + " 是否在免广告时长范围内 ？  ： " + AdUtil.isInNoAdTime() + "\n" + " 是否有听书底部广告策略 ？ " + (this.mPresenter != null && ( (TtsPlayerPresenter) this.mPresenter ).isViewAttached() && this.mPresenter.isBottomAdVisible()) + "\n" + " 是否正在请求听书底部广告 ？ " + (this.mPresenter != null && ( (TtsPlayerPresenter) this.mPresenter ).isViewAttached() && this.mPresenter.isBottomAdLoading()) + "\n" + " 本次是否请求听书底部广告 ？ " + (this.mPresenter != null && ( (TtsPlayerPresenter) this.mPresenter ).isViewAttached() && this.mPresenter.isPlayerActive() && !this.mPresenter.isBottomAdLoading() && this.mPresenter.isBottomAdVisible() && !AdUtil.isInNoAdTime()) + "\n" + "=================================================================");
        }

        if (mPresenter != null && ( (TtsPlayerPresenter) mPresenter ).isViewAttached() && this.mPresenter.isBottomAdVisible() && !AdUtil.isInNoAdTime()) {
            this.mPresenter.loadBottomAd();
        }
    }

    /**
     * Hands the task manager to the presenter and the player's duration object to the proxy, then
     * fetches tasks for the saved book id with type 1007. Stops when the manager is invalid or
     * there is no presenter.
     */
    public void fetchReadTask() {
        if (!readTaskProxy.isReadTaskManagerValid()) {
            return;
        }
        if (mPresenter == null) {
            return;
        }
        ((TtsPlayerPresenter) mPresenter).setReadTaskProgressManager(readTaskProxy.getManager());
        if (( (TtsPlayerPresenter) mPresenter ).ttsHolder != null && ( (TtsPlayerPresenter) mPresenter ).ttsHolder.ttsPlayer != null) {
            readTaskProxy.setReadTaskReadDuration(( (TtsPlayerPresenter) mPresenter ).ttsHolder.ttsPlayer.getReadDurationTask());
        }
        int bookId = mPresenter.getSaveBookId();
        readTaskProxy.fetcherTask(bookId, 1007);

    }

    /**
     * Creates the chapter list controller on first use; later calls keep the existing one.
     */
    private void initData() {
        if (ttsDataController == null) {
            ttsDataController = new com.torbedor.iReader.read.TtsNew.utils.ChapterListController();
        }
    }

    /**
     * Builds the list area: a SmartRefreshLayout with pull-to-refresh off wraps a RecyclerView
     * with no overscroll and no item animator. Load-more, the go-to-top button and the scroll
     * listener are set up only under the algorithm recommendation test; the chapter dialog and
     * reservoir manager are created last.
     */
    private void initView() {
        playerAdapter = new PlayerRecyclerAdapter(getActivity(), this.mPresenter);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout = new SmartRefreshLayout(getActivity());
        contentLayout.addView(refreshLayout, lp);

        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(lp);
        recyclerView.setAdapter(playerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemAnimator(null);


        ((TtsPlayerPresenter) mPresenter).playLiveData.observeSticky(new ValueObserver<TTSPlayPage.VoicePlay>() {
            @Override
            public void onChanged(@Nullable TTSPlayPage.VoicePlay play) {
                if (playerAdapter.getData() == null) {
                    List<HolderBean> lst = new ArrayList<>();

                    lst.add(play);

                    // The control bean forwards control clicks and seek stops to this fragment.
                    TTSPlayPage.ControlBean controlBean = new TTSPlayPage.ControlBean();
                    controlBean.onPlayControlClickedListener = TTSPlayerFragment.this;
                    controlBean.onStopTrackingThumbListener = TTSPlayerFragment.this;
                    lst.add(controlBean);

                    playerAdapter.setData(lst);
                } else {
                    playerAdapter.getData().clear();

                    playerAdapter.getData().add(play);

                    TTSPlayPage.ControlBean controlBean = new TTSPlayPage.ControlBean();
                    controlBean.onPlayControlClickedListener = TTSPlayerFragment.this;
                    controlBean.onStopTrackingThumbListener = TTSPlayerFragment.this;
                    playerAdapter.getData().add(controlBean);
                }
                // Only item 0 is repainted here, with the add-to-shelf payload.
                refreshAddToShelf();
            }
        });


        refreshLayout.setRefreshContent(recyclerView);
        refreshLayout.setEnableRefresh(false);
        if (ABTestUtil.isRecommendBookByAlgorithm()) {
            addGoTopButton();
            goTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });

            // Auto load-more also works when the content does not fill the screen, so the first
            // recommendation page can be requested without scrolling.
            refreshLayout.setEnableAutoLoadMore(true);
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
            LoadingFooterView footerView = new LoadingFooterView(getActivity());
            refreshLayout.setRefreshFooter(new RefreshFooterWrapper(footerView), ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(50));
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Each load-more shows the footer's loading state and asks the presenter for
                    // another page; the result comes back through voiceRecommendLiveData, which
                    // finishes the footer.
                    footerView.onLoading();
                    ((TtsPlayerPresenter) mPresenter).loadRecommend();

                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // State 0 is SCROLL_STATE_IDLE, so visible books and the go-to-top button are
                    // refreshed only once scrolling stops.
                    if (newState == 0) {
                        //滚动停止
                        refreshRecommendVisibility(TTSPlayerFragment.this.recyclerView);
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollOffset = scrollOffset + dy;
                }
            });
        } else {
            refreshLayout.setEnableAutoLoadMore(false);
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        }

        initChapterList();

        initReservoir();
    }

    /**
     * The reservoir manager exists only when the strategy supports it; the reservoir paths stop on
     * a null manager.
     */
    private void initReservoir() {
        if (ReservoirManager.isSupportReservoir(VideoAdHelper.getReservoirStrategy())) {
            reservoirManager = ReservoirManager.initInstance(getContext(), "scene_tts");
        }
    }

    private void updateVipUi(String tag) {
        if (unlockView != null) {
            unlockView.updateOpenVipUI(tag);
        }
    }


    /**
     * True only when adapter and list exist, the list has an adapter and is not in a layout pass,
     * and the item list is non-empty; the UI updaters check this before touching items.
     */
    private boolean isPlayerDataReady() {
        return playerAdapter != null && recyclerView != null && isRecyclerReady() && playerAdapter.getData() != null && !playerAdapter.getData().isEmpty();
    }

    /**
     * Adds a frame holding the title bar, whose navigation icon runs onBackPress. Under the new
     * floating test the read-task progress view goes onto the activity's decor view and is removed
     * again in onDestroy; otherwise a right-aligned row in the title area holds that view and the
     * gold progress view.
     */
    private void initTitleBar() {

        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(frameLayout);

        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setNavigationIcon(R.drawable.ic_tts_close);
        titleBar.setImmersive(getIsImmersive());
        titleBar.enableDrawStatusCover(true);
        titleBar.setTitle("");
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height);
        titleBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleBarHeight));
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        frameLayout.addView(titleBar);


        if (ABTestUtil.isTtsFloatNew()) {
            initReadTaskProxy();
            if (this.readTaskProxy.isReadTaskManagerValid()) {
                if (this.readTaskProxy.getReadTaskProgressLayout() != null) {
                    ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
                    decorView.addView(this.readTaskProxy.getReadTaskProgressLayout());
                }
            }
        } else {

            LinearLayout rightTvParent = new LinearLayout(getActivity());
            rightTvParent.setGravity(Gravity.CENTER);
            // In immersive mode the row grows by the status bar height and gets the same top
            // padding, keeping its content below the status bar.
            if (getIsImmersive())
                titleBarHeight += PluginRely.getStatusBarHeight();
            FrameLayout.LayoutParams rightTvParentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleBarHeight);
            rightTvParentLp.gravity = Gravity.RIGHT;
            rightTvParent.setPadding(0, getIsImmersive() ? PluginRely.getStatusBarHeight() : 0, Util.dipToPixel(getActivity(), 20), 0);


            initReadTaskProxy();
            if (readTaskProxy.isReadTaskManagerValid()) {
                if (readTaskProxy.getReadTaskProgressLayout() != null) {
                    LinearLayout.LayoutParams goldProgressLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    goldProgressLp.leftMargin = Util.dipToPixel2(15);
                    rightTvParent.addView(readTaskProxy.getReadTaskProgressLayout(), goldProgressLp);
                }
            }
            if (goldProgressLayout != null) {
                rightTvParent.addView(goldProgressLayout);
            }
            frameLayout.addView(rightTvParent, rightTvParentLp);
        }
    }

    /**
     * Restores the playback state on the UI thread when the reward video broadcast arrives.
     */
    private void onRewardVideoShow() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restorePlaybackState();
            }
        });
    }

    /**
     * Opens the settings dialog only while the activity exists and is not finishing.
     */
    private void showMoreDialog() {

        Activity activity = this.getActivity();
        if (activity != null && !activity.isFinishing()) {
            TTSSettingFragment ttsSettingDialog = new TTSSettingFragment(activity);
            ttsSettingDialog.show();
        } else {
            LOG.D(TAG_PLAYER_PAGE, "click more item, but the activity is finish, not show.");
        }
    }

    /**
     * Copies the remaining free time, unlock flag and timer flag into the player item and repaints
     * it with the timer payload, also updating the unlock popup. Calls within 1000 ms that fall in
     * the same whole second are dropped: 59800 then 59300 ms 400 ms later is skipped, while 58900
     * ms passes because the second changed.
     */
    public void onLoadingProgressTick(final long remainTime, final boolean canUnlock, final boolean showTimer) {

        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " --->>> notifyTimer " + ",remainTime: " + remainTime + " ,canUnlock: " + canUnlock + " ,showTimer: " + showTimer);
        long nowTime = System.currentTimeMillis();
        long oldSec = lastRemainTime / 1000;
        long nowSec = remainTime / 1000;
        if (nowTime - lastNotifyTime < REFRESH_INTERVAL_MS && oldSec == nowSec) {
            LOG.I("[TICK]", " --->>> 时间间隔小于1s 屏蔽本地刷新");
            return;
        }

        // The values are stored before the UI post, so throttling compares against the last
        // accepted call.
        lastNotifyTime = nowTime;
        lastRemainTime = remainTime;
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isPlayerDataReady()) {
                    ((TTSPlayPage.VoicePlay) playerAdapter.getData().get(0)).remainFreeTime = remainTime;
                    ((TTSPlayPage.VoicePlay) playerAdapter.getData().get(0)).canUnlock = canUnlock;
                    ((TTSPlayPage.VoicePlay) playerAdapter.getData().get(0)).isShowTimer = showTimer;

                    playerAdapter.notifyItemChanged(0, "updatePlayerTimer");
                    if (unlockView != null) {
                        unlockView.updateTimerUI(remainTime);
                    }
                }
            }
        });
    }

    /**
     * Time and remaining value of the last accepted tick, used by the throttle in
     * onLoadingProgressTick.
     */
    private long lastNotifyTime = 0;
    private long lastRemainTime = 0;


    /**
     * Opens the speed picker in a bottom sheet unless the click is a quick repeat, there is no
     * presenter or the book is forbidden, then tracks the popup.
     */
    @Override
    public void onSpeedClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (this.mPresenter == null) {

            return;
        }
        if (this.mPresenter != null && ( (TtsPlayerPresenter) this.mPresenter ).isBookForbidden()) {
            return;
        }
        this.showSpeedSelectDialog();
        BottomSheetDialogUtils.instance().showBottomDialogWithClose(this.speedSelectView, this.getContext());
        if (this.mPresenter != null) {
            ( (TtsPlayerPresenter) this.mPresenter ).trackPopupButton("popup_Window", "TTS听书倍速播放", null);
        }
    }

    /**
     * Marks the player item as on the shelf once the presenter confirms the book is there. A click
     * is tracked first, and an item already marked returns early without asking again.
     */
    public void updateBookShelfState(boolean clicked) {
        if (mPresenter == null) return;
        if (playerAdapter == null || playerAdapter.getData() == null || playerAdapter.getData().isEmpty()) return;
        if (clicked) {
            mPresenter.trackPlayButtonClick("加入书架");
        }
        if (((TTSPlayPage.VoicePlay) playerAdapter.getData().get(0)).isInBookShelf) {
            return;
        }
        if (mPresenter.isInBookshelf(mPresenter.book)) {
            ((TTSPlayPage.VoicePlay) playerAdapter.getData().get(0)).isInBookShelf = true;
            refreshAddToShelf();
        }
    }

    /**
     * Toggles playback through the presenter; quick repeat clicks and a missing presenter are
     * ignored.
     */
    public void onPlayClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (this.mPresenter == null) {

            return;
        }

        ((TtsPlayerPresenter) this.mPresenter).togglePlayback();
    }


    public void onMoreClick() {
        this.showMoreDialog();
    }

    /**
     * The clicked view's tag carries the current status; a missing or non-integer tag counts as 0,
     * which takes the resume path.
     */
    @Override
    public void onPlayClick(View view) {
        if (!PluginRely.inQuickClick() && this.mPresenter != null) {
            Object tag = view.getTag();
            int status = tag instanceof Integer ? (Integer) tag : 0;
            this.handlePlayAction(status, true);
        }
    }

    /**
     * Writes both flags into the control item and repaints its row with the next and previous
     * payload.
     */
    public void updateNextPrevButtons(boolean isHasPreChap, boolean isHasNextChap) {
        if (isPlayerDataReady()) {
            getControlBean().isHasPreChap = isHasPreChap;
            getControlBean().isHasNextChap = isHasNextChap;
            notifyPlayerItem("updateNextPreButtonStatus");
        }

    }

    /**
     * Opens the voice picker when a presenter exists.
     */
    @Override
    public void onVoiceClick() {
        if (this.mPresenter == null) {

            return;
        }
        showVoiceSelectDialog();
    }


    /**
     * Asks the presenter to play the previous chapter.
     */
    @Override
    public void onPreviousClick() {
        if (this.mPresenter == null) {

            return;
        }
        ((TtsPlayerPresenter) this.mPresenter).playPrevChapter();

    }

    /**
     * Shows the timer picker. Forbidden books get a toast, and when playback is not available the
     * plugin check starts instead of the picker.
     */
    @Override
    public void onTimingClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (this.mPresenter == null) {

            return;
        }
        if (((TtsPlayerPresenter) this.mPresenter).isBookForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!this.mPresenter.isPlaybackAvailable()) {
            this.mPresenter.checkPluginAndStart();
            return;
        }
        this.ensureTimerSelectView();


        BottomSheetDialogUtils.instance().showBottomDialogWithClose(this.timerSelectView, this.getContext());
        if (this.mPresenter != null) {
            ((TtsPlayerPresenter) this.mPresenter).trackPopupButton("popup_Window", "TTS听书定时关闭", null);
        }


    }

    /**
     * The timer picker is built once and kept; it preselects the saved timer index and reports
     * picks to onItemSelected.
     */
    private void ensureTimerSelectView() {
        if (timerSelectView == null) {
            timerSelectView = new TTSSelectView(getActivity());
            timerSelectView.setItems(com.torbedor.iReader.read.TtsNew.utils.TtsSettingsHelper.timerItems, "定时停止播放");
            timerSelectView.selectItem(PluginRely.getTimeSelectIndex());
            timerSelectView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            timerSelectView.setItemListener(this);
        }
    }


    /**
     * Passes the seek value to the presenter and stores the bar's progress as the presenter's
     * pending index.
     */
    @Override
    public void onSeekStop(float speed, int progress) {


        this.mPresenter.seekToPercent(speed);
        ((TtsPlayerPresenter) this.mPresenter).pendingIndex = progress;
    }

    /**
     * Asks the presenter to play the next chapter, ignoring quick repeat clicks.
     */
    @Override
    public void onNextClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (this.mPresenter == null) {

            return;
        }
        ((TtsPlayerPresenter) mPresenter).playNextChapter();
    }

    /**
     * Seeks back through the presenter, ignoring quick repeat clicks.
     */
    @Override
    public void onRewindClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (this.mPresenter == null) {
            return;
        }
        ((TtsPlayerPresenter) mPresenter).seekBack15s();
    }

    /**
     * Seeks forward through the presenter, ignoring quick repeat clicks.
     */
    @Override
    public void onForwardClick() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (this.mPresenter == null) {
            return;
        }
        ((TtsPlayerPresenter) mPresenter).seekForward15s();
    }

    /**
     * Treated the same as the system back key.
     */
    @Override
    public void onBackClick() {
        onBackPress();
    }

    /**
     * Opens the text being read through the presenter.
     */
    @Override
    public void onBottomBarClick() {
        if (this.mPresenter != null) {
            ((TtsPlayerPresenter) this.mPresenter).openOriginalText();
        }
    }

    /**
     * Saves, releases and closes the player page.
     */
    @Override
    public void onCloseClick() {
        this.exitPlayer();
    }


    /**
     * Skips the repaint when the name is non-empty and equals the one already in the control item
     * at index 1.
     */
    public void updateVoiceName(String voiceName) {
        if (isPlayerDataReady()) {
            if (!TextUtils.isEmpty(voiceName) && voiceName.equals(((TTSPlayPage.ControlBean) playerAdapter.getData().get(1)).voiceName)) {
                return;
            }
            ((TTSPlayPage.ControlBean) playerAdapter.getData().get(1)).voiceName = voiceName;
            playerAdapter.notifyItemChanged(1, "updatePlayerVoice");
        }
    }

    /**
     * Reuses the unlock popup's watch-video handling for callers outside the popup.
     */
    public void onWatchVideoClick(boolean hasRewardVideo, int restTime) {
        if (unlockClickListener == null) {
            return;
        }
        unlockClickListener.clickWatchVideo(hasRewardVideo, restTime);
    }

    /**
     * 进入付费节点
     *
     * @param vBuy              选中的vBuy值
     * @param shouldRecordState 非24类型书籍时，true=>使用下载章节的订购入口
     */
    public void openFeeActivity(int vBuy, boolean shouldRecordState) {
        // Builds the order URL and starts the fee page for request code 4096 (0x1000). Nothing
        // happens without a network, a book or its info.
        String feeUrl;
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (mPresenter == null || ((TtsPlayerPresenter) mPresenter).book == null) {
            return;
        }
        if (((TtsPlayerPresenter) mPresenter).book.getBookInfo() == null) {
            return;
        }
        Intent intent = new Intent(this.getActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);
        int bookId = ((TtsPlayerPresenter) mPresenter).book.getBookInfo().getBookId();

        // For books not of type 24 the chapter id starts one past the current chapter index and
        // moves forward to the first chapter that is marked missing and has no cached file; the
        // order starts one after it. Example: 10 chapters, current index 2 gives 3; with 3 and 4
        // present and 5 missing without a file the loop stops at 5 and cid is 6.
        if (((TtsPlayerPresenter) mPresenter).book.getBookInfo().mType != 24) {
            int index = core.getPositionChapIndex(((TtsPlayerPresenter) mPresenter).book.getPosition());
            int chapid = index + 1;
            String chapDir = PATH.getChapDir();
            // Without the chapter folder a toast appears and no page opens.
            if (!new File(chapDir).exists()) {
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                return;
            }
            while (((TtsPlayerPresenter) mPresenter).book.getChapterCount() > chapid) {
                String currentChapterCachePath = PATH.getChapPathName(bookId, chapid);
                if (( (TtsPlayerPresenter) mPresenter ).book.isMissingChap(chapid) && !new File(currentChapterCachePath).exists()) {
                    break;
                }
                chapid++;
            }
            feeUrl = URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + (chapid + 1) + "&pk=" + "client_bkOrder" + "&pca=ReadMenu" + "&vBuy=" + vBuy;
        } else {
            // Type 24 books order from the chapter after the current index; shouldRecordState
            // picks the download-chapter entry instead of the book order entry.
            int cid = ((TtsPlayerPresenter) mPresenter).book.getCurrentChapterIndex() + 1;
            String pk = shouldRecordState ? "client_downchapter" : "client_bkOrder";
            feeUrl = URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + cid + "&pk=" + pk + "&pca=ReadMenu" + "&vBuy=" + vBuy;
        }
        // Set before starting, so onActivityResult knows this request came from here.
        feeActivityLaunched = true;
        intent.putExtra("feeUrl", feeUrl);
        this.startActivityForResult(intent, 0x1000);
        Util.overridePendingTransition(this.getActivity(), R.anim.slide_in_bottom_500, 0);
    }

    /**
     * Builds the voice picker fresh on each open. Mode and voices come from the read config unless
     * the TTS manager holds all three last values, which then take priority. A voice still equal
     * to the placeholder literal is replaced by the first local id or name when that list is
     * non-empty.
     */
    public void showVoiceSelectDialog(){
        com.torbedor.iReader.read.TtsNew.TtsManager manager = mPresenter.getTtsManager();
        if (manager == null) {

            return;
        }
        // Any stored mode other than 0 counts as mode 1.
        int ttsMode = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1;
        String voice = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
        String voiceName = ConfigMgr.getInstance().getReadConfig().mTTSVoiceO;
        int index = manager.lastChapterIndex;
        if (index != -1 && manager.lastPositionEnd != null && manager.lastContentId != null) {
            ttsMode = index;
            voice = manager.lastPositionEnd;
            voiceName = manager.lastContentId;
        }
        voiceSelectView = new TtsVoiceDialog(getActivity());
        voiceSelectView.setVoiceData(manager.getLocalVoiceIds(), manager.getOnlineVoiceNames(), manager.getLocalVoiceNames(), manager.getOnlineVoiceIds(), manager.getLocalVoiceNames());
        voice = Util.isEmpty(manager.getLocalVoiceIds()) || !voice.equals("##_##_##") ? voice : manager.getLocalVoiceIds()[0];
        voiceName = Util.isEmpty(manager.getLocalVoiceNames()) || !voiceName.equals("##_##_##") ? voiceName : manager.getLocalVoiceNames()[0];
        voiceSelectView.setMode(ttsMode, voice, voiceName);
        voiceSelectView.initViews();
        voiceSelectView.setListener(new TtsVoiceDialog.VoiceChangeListener() {
            @Override
            public boolean onModeChange(int mode, String voice) {
                // Switching to mode 1 with no network shows a toast and returns false to refuse
                // the change; otherwise both the config and the manager switch.
                if (mode == 1 && Device.getNetType() == -1) {
                    APP.showToast(R.string.tts_tip_auto_switch_local);
                    return false;
                }
                ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(mode);
                ((com.torbedor.iReader.read.TtsNew.TtsManager) manager).setTtsMode(mode);
                return true;
            }

            @Override
            public void onVoiceChange(int mode, String name, String voiceName) {
                // The voice id and name go to the local or online config slots by mode, then are
                // applied to the manager and shown in the picker and control bar.
                if (mode == 0) {
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceLocalTo(name);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameLocalTo(voiceName);
                 } else if (mode == 1) {
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo(name);
                     ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(voiceName);
                }
                ((com.torbedor.iReader.read.TtsNew.TtsManager) manager).setVoice(name);
                voiceSelectView.setSelectedVoice(name);
                TTSPlayerFragment.this.updateVoiceName(voiceName);
                if (mPresenter != null) {
                    ( (TtsPlayerPresenter) mPresenter ).trackPopupButton("click_window", "TTS听书AI朗读", voiceName);
                }
            }
        });
        BottomSheetDialogUtils.instance().showBottomDialogWithClose(voiceSelectView.getView(), this.getContext());
        if (mPresenter != null) {
            ( (TtsPlayerPresenter) mPresenter ).trackPopupButton("popup_Window", "TTS听书AI朗读", null);
        }
    }



    /**
     * Opens the chapter list sheet only when both presenter and dialog exist, then refreshes the
     * current chapter in it.
     */
    @Override
    public void onMenuClick() {
        if (this.mPresenter != null && chapterListDialog != null) {
            ((TtsPlayerPresenter) this.mPresenter).trackPlayButtonClick("目录");
            BottomSheetDialogUtils.instance().showBottomDialogWithClose(chapterListDialog.getContentView(), getContext());
            if (ttsDataController != null) {
                ttsDataController.refreshCurrentChapter();
            }
        }
    }

    public void openFeeForChapters(int vBuy) {
        this.openFeeActivity(vBuy, false);
    }

    /**
     * Stores the name in the player item and repaints it with the chapter payload.
     */
    public void updateChapterName(String name) {
        if (isPlayerDataReady()) {
            ((TTSPlayPage.VoicePlay) playerAdapter.getData().get(0)).chapterName = name;
            playerAdapter.notifyItemChanged(0, "updatePlayerChapter");
        }

    }

    /**
     * Stores the speed label in the control item and repaints that row.
     */
    public void updateSpeed(String speed) {
        if (isPlayerDataReady()) {
            getControlBean().speed = speed;
            notifyPlayerItem("updateSpeed");
        }
    }

    /**
     * Finds the first item whose holder type is the player control type; returns null when none is
     * in the list.
     */
    private TTSPlayPage.ControlBean getControlBean() {
        TTSPlayPage.ControlBean controlBean = null;
        for (int i = 0; i < playerAdapter.getData().size(); i++) {
            if ("type_player_control".equals(playerAdapter.getData().get(i).getHolderType())) {
                controlBean = (TTSPlayPage.ControlBean) playerAdapter.getData().get(i);
                break;
            }
        }
        return controlBean;
    }


    /**
     * Writes the chapter count with its suffix into item 1 and repaints that row.
     */
    public void updateMenuCount(int menuCount) {
        if (isPlayerDataReady()) {
            ((TTSPlayPage.ControlBean) playerAdapter.getData().get(1)).menuCount = menuCount + "章";
            playerAdapter.notifyItemChanged(1, "updateMeunCount");
        }

    }

    /**
     * Replaces the first item whose holder type equals the bean's and repaints that row. A bean
     * with no match is inserted: feed ads go to index 2, right after the player and control items,
     * when at least two items exist, and everything else, including beans with an empty type, is
     * appended.
     */
    public void updateHolder(HolderBean bean) {
        if (!isPlayerDataReady() || bean == null) {
            return;
        }
        for (int i = 0; i < playerAdapter.getData().size(); i++) {
            if ((playerAdapter.getData().get(i) == null || TextUtils.isEmpty(playerAdapter.getData().get(i).getHolderType()) || TextUtils.isEmpty(bean.getHolderType()) || !bean.getHolderType().equals(playerAdapter.getData().get(i).getHolderType()))) {
                continue;
            }

            // replaceAll swaps every element equal to the matched item, not only the one at i.
            Collections.replaceAll(playerAdapter.getData(), playerAdapter.getData().get(i), bean);
            playerAdapter.notifyItemRangeChanged(i, 1);
            return;
        }
        if ("type_player_feed_ad".equals(bean.getHolderType()) && playerAdapter.getData().size() >= 2) {
            //feed广告插入到播放器控制区之后
            playerAdapter.getData().add(2, bean);
            playerAdapter.notifyItemRangeInserted(2, 1);
        } else {
            playerAdapter.getData().add(bean);
            playerAdapter.notifyItemRangeInserted(playerAdapter.getData().size() - 1, 1);
        }

    }

    /**
     * Repaints item 0, the player item, with the given payload.
     */
    public void notifyPlayerItemChanged(String payload) {
        if (!isPlayerDataReady()) {
            return;
        }

        playerAdapter.notifyItemChanged(0, payload);
    }

    private void refreshAddToShelf() {
        notifyPlayerItemChanged("updatePlayerAdd2Shelf");
    }

    /**
     * Repaints the control item's row at its current index with the given payload.
     */
    private void notifyPlayerItem(String payload) {
        if (!isPlayerDataReady()) {
            return;
        }
        if (playerAdapter.getData() == null) {
            return;
        }
        int index = playerAdapter.getData().indexOf(getControlBean());
        playerAdapter.notifyItemChanged(index, payload);
    }

    /**
     * A position of -1 makes notifyItemChanged repaint the whole list.
     */
    public void notifyDataSetChanged() {
        notifyItemChanged(-1);
    }

    /**
     * Negative positions repaint everything; calls during a layout pass or without an adapter are
     * dropped.
     */
    public void notifyItemChanged(int position) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }
    }

    /**
     * Same guards as notifyItemChanged; a negative position falls back to a full repaint.
     */
    public void notifyItemsRemoved(int position, int itemCount) {
        if (recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout()) {
            if (position < 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                recyclerView.getAdapter().notifyItemRangeRemoved(position, itemCount);
            }
        }
    }

    /**
     * Forwards the bitmap and night flag to the background drawable set in onCreateView.
     */
    public void setBackgroundBitmap(BitmapDrawable bmp, boolean isNightMode) {
        if (backgroundDrawable != null) {
            backgroundDrawable.setBackground(bmp, isNightMode);
        }
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tts_fragment_name);
    }

    /**
     * Uses the book id as the title when the book info is known, otherwise the page name.
     */
    @Override
    protected String getFragmentTitle() {
        if (mPresenter != null && ( (TtsPlayerPresenter) mPresenter ).book != null && ( (TtsPlayerPresenter) mPresenter ).book.getBookInfo() != null) {
            return String.valueOf(( (TtsPlayerPresenter) mPresenter ).book.getBookInfo().mBookID);
        }
        return APP.getString(R.string.tts_fragment_name);
    }

    public void showGoldProgress() {
        if (goldProgressLayout != null) {
            goldProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Syncs an open voice picker and the control bar with the TTS manager's last mode and voices;
     * does nothing unless all three last values are set.
     */
    public void refreshVoiceDialog() {
        if (this.mPresenter == null || !( (TtsPlayerPresenter) this.mPresenter ).isViewAttached() || this.mPresenter.getTtsManager() == null || this.mPresenter.getTtsManager().lastChapterIndex == -1 || this.mPresenter.getTtsManager().lastPositionEnd == null || this.mPresenter.getTtsManager().lastContentId == null) {
            return;
        }

        if (BottomSheetDialogUtils.instance().isBottomDialogShowing() && this.voiceSelectView != null) {
            this.voiceSelectView.setMode(this.mPresenter.getTtsManager().lastChapterIndex, this.mPresenter.getTtsManager().lastPositionEnd, this.mPresenter.getTtsManager().lastContentId);
            this.voiceSelectView.refreshViews();
        }
        this.updateVoiceName(this.mPresenter.getCurrentVoiceName());
    }

    /**
     * Broadcast actions that handlerReceive handles.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = ACTION.getIntentFilter("ACTION_ON_REWARD_VIDEO_SHOW", "action_update_play_panel", "voice_play_sound_time_on_tick", "voice_play_sound_time_on_finish", "dj.action.finish_tts_play_fragment", "action_show_reservoir");
        return filter;
    }

    @Override
    public ConfigItem getLastFinishButNotReceiveTask() {
        if (readTaskProxy != null) {
            return readTaskProxy.getLastFinishButNotReceiveTask();
        }
        return null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Routes each broadcast. Both tick and finish go to onRemainTimeChanged, finish with 0; the
     * panel update goes to updateRemainTime, and the reservoir action runs only when no free time
     * is left, with the direct flag defaulting to false.
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        if ("ACTION_ON_REWARD_VIDEO_SHOW".equals(action)) {
            onRewardVideoShow();
        } else if ("action_update_play_panel".equals(action)) {
            if (mPresenter != null) {
                long tickTime = intent.getLongExtra("param_sound_time_tick_time", 0L);
                boolean finishShowStatus = intent.getBooleanExtra("param_sound_timer_finish_show_status", false);
                mPresenter.updateRemainTime(tickTime, finishShowStatus);
            }
        } else if ("voice_play_sound_time_on_tick".equals(action)) {
            if (mPresenter != null) {
                long tickTime = intent.getLongExtra("param_sound_time_tick_time", 0L);
                boolean finishShowStatus = intent.getBooleanExtra("param_sound_timer_finish_show_status", false);
                mPresenter.onRemainTimeChanged(tickTime, finishShowStatus);
            }
        } else if ("voice_play_sound_time_on_finish".equals(action)) {
            if (mPresenter != null) {
                boolean finishShowStatus = intent.getBooleanExtra("param_sound_timer_finish_show_status", false);
                mPresenter.onRemainTimeChanged(0L, finishShowStatus);
            }
        } else if ("dj.action.finish_tts_play_fragment".equals(intent.getAction())) {
            finish();
        } else if (TextUtils.equals(intent.getAction(), "action_show_reservoir")) {
            if (mPresenter.getRemainFreeTime() > 0L) {
                LOG.D(TAG_PLAYER_PAGE, "当前有时长， 无需展示蓄水池");
            } else {
                LOG.D(TAG_PLAYER_PAGE, "receive 展示蓄水池弹窗");
                tryShowReservoirDialog(intent.getBooleanExtra("action_show_reservoir_directly", false));
            }
        }
    }

    /**
     * When the voice picker is showing, resets it to the given mode and the config's voices.
     */
    public void updateVoiceDialog(int mode) {
        if (BottomSheetDialogUtils.instance().isBottomDialogShowing() && this.voiceSelectView != null) {
            this.voiceSelectView.setMode(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL, ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
            this.voiceSelectView.refreshViews();
        }
    }

    /**
     * Asks the presenter to show the first feed ad item at its current index.
     */
    public void requestFeedAd() {
        if (playerAdapter == null || mPresenter == null) {
            return;
        }
        if (playerAdapter.getData() == null || playerAdapter.getData().size() == 0)
            return;
        for (int i = 0; i < playerAdapter.getData().size(); i++) {
            if ("type_player_feed_ad".equals(playerAdapter.getData().get(i).getHolderType())) {
                mPresenter.showFeedAdAt((TTSPlayPage.FeedAdBean) playerAdapter.getData().get(i), i);
                return;
            }
        }
    }

    /**
     * Posts the VIP buy runnable to the UI thread with the given values.
     */
    public void showVipBuyDialog(boolean isBook, int offset, int progress) {
        IreaderApplication.getInstance().runOnUiThread(new VipBuyDialogRunnable(this, offset, progress, isBook));
    }

    public void applyOtherInfo(TTSPlayPage.OtherInfo info) {
    }

    /**
     * Hides the ad view of every attached header holder.
     */
    public void refreshHeaderStatus() {
        if (recyclerView == null || mPresenter == null || !(( (TtsPlayerPresenter) mPresenter ).isViewAttached())) {
            return;
        }

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt == null) continue;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childAt);
            if (holder instanceof PlayerHeaderHolder) {
                ((PlayerHeaderHolder) holder).hideAdView();
            }
        }
    }

    /**
     * Passes the play state to attached header holders only when the presenter says a patch ad
     * should show for it.
     */
    public void updateHeaderPlayState(String state) {
        if (recyclerView == null || mPresenter == null || !((TtsPlayerPresenter) mPresenter).shouldShowPatchAd(state)) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt == null) continue;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childAt);
            if (holder instanceof PlayerHeaderHolder) {
                ((PlayerHeaderHolder) holder).fetchPatchAdIfNeeded(state);
            }
        }
    }

    /**
     * Stores progress and total on the control item, repaints it and sets the pending index; an
     * exception, such as a missing control item, is only logged.
     */
    public void updateProgress(int progress, int totalLength) {
        if (!isPlayerDataReady()) {
            return;
        }
        try {
            TTSPlayPage.ControlBean controlBean = getControlBean();
            controlBean.totalDuration = totalLength;
            controlBean.progress = progress;
            notifyPlayerItem("progress");
            ( (TtsPlayerPresenter) this.mPresenter ).pendingIndex = progress;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * The spoken position moved; the total length shown stays as it is.
     */
    public void updateSpeakProgress(int progress) {
        if (isPlayerDataReady()) {
            updateProgress(progress, getControlBean().totalDuration);
        }
    }

    /**
     * The field is set even when the list is not ready, so getPlayStatusValue works before the
     * first player item arrives.
     */
    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
        if (isPlayerDataReady()) {
            getControlBean().playStatus = playStatus;
            notifyPlayerItem("updatePlayeStatus");
        }
    }

    /**
     * With the end-of-chapter flag set, the alarm shows the chapter-over label; otherwise the
     * saved timer index is reset to 0 and the plain timing label is used.
     */
    public void refreshTimingStatus() {
        String alarmText;
        if (TtsEntryUtils.ttsEnabled) {
            alarmText = getResources().getString(R.string.tts_listen_current_chapter_over);
        } else {
            PluginRely.setTimeSelectIndex(0);
            alarmText = getResources().getString(R.string.timing);
        }

        if (isPlayerDataReady()) {
            getControlBean().alarmText = alarmText;
            notifyPlayerItem("updateTiming");
        }

    }

    /**
     * Repaints the timing part of the control item with its current text.
     */
    private void refreshTimingUi() {
        if (isPlayerDataReady()) {
            notifyPlayerItem("updateTiming");
        }
    }

    /**
     * Writes the shelf flag into item 0 and repaints it.
     */
    public void setInBookShelfStatus(boolean isInBookShelf) {
        if (playerAdapter == null || playerAdapter.getData() == null) {
            return;
        }
        if (!playerAdapter.getData().isEmpty()) {
            ((TTSPlayPage.VoicePlay) playerAdapter.getData().get(0)).isInBookShelf = isInBookShelf;
            refreshAddToShelf();
        }
    }


    /**
     * Seeking is enabled only when the book is not forbidden and playback is available.
     */
    public void refreshSeekEnable() {
        if (mPresenter == null) {
            return;
        }

        if (isPlayerDataReady()) {
            getControlBean().isSeekEnable = !mPresenter.isBookForbidden() && mPresenter.isPlaybackAvailable();
            notifyPlayerItem("updateSeekEnable");
        }

    }

    /**
     * Shows the time unlock popup as a bottom sheet while the root is attached. An existing view
     * is reused and rebound; the VIP tag arrives later through the fetcher. On dismiss the view is
     * released and set to null and the tag request cancelled, so the next call builds a new view.
     */
    public void showUnlockPopup(boolean hasRewardVideo) {
        if (rootLayout == null || rootLayout.getParent() == null) {
            return;
        }
        if (unlockView == null) {
            unlockView = new SoundBottomUnlockView(getActivity());
            unlockView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

        }
        unlockView.setListener(unlockClickListener);
        unlockView.setPresenter(mPresenter);
        unlockView.updateUI(hasRewardVideo);

        // 请求VIP标签
        if (privilegeHelper == null) {
            privilegeHelper = new VipTagFetcher();
        }

        privilegeHelper.fetchVipTag(tag -> {
            updateVipUi(tag);
        });


        BottomSheetDialogUtils.instance().showBottomDialog(unlockView, getContext(), new BottomSheetDialogUtils.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (unlockView != null) {
                    unlockView.onRelease();
                    unlockView = null;
                }
                if (privilegeHelper != null) {
                    privilegeHelper.cancelRequest();
                }
            }
        });
        trackPopupEvent("popup_Window", null);
    }

    /**
     * Sends a tracking event for the unlock popup with book and chapter ids; the button name is
     * added only when non-empty, and any error is ignored.
     */
    private void trackPopupEvent(String eventType, String buttonName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position", "下方时长解锁弹框");
            jsonObject.put("content", "听书业务");
            jsonObject.put("item_id", mPresenter.getBookIdText());
            jsonObject.put("chapters_id", mPresenter.getChapterIndexText());
            if(!TextUtils.isEmpty(buttonName)){
                jsonObject.put("button", buttonName);
            }
            SensorsDataHelper.trackEvent2(eventType, jsonObject);
        } catch (Exception ignored) {

        }
    }


    /**
     * 播放器状态恢复
     */
    private void restorePlaybackState() {
        // Acts on the first attached header holder while a patch ad is showing: resumes it and,
        // when the ad had paused listening, clears that flag and marks the earlier state for
        // recovery. Nothing happens without a showing patch ad.
        if (recyclerView == null || mPresenter == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childRecyclerView = recyclerView.getChildAt(i);
            if (childRecyclerView == null) continue;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childRecyclerView);

            if (holder instanceof PlayerHeaderHolder && mPresenter.isPatchAdShowing()) {
                ((PlayerHeaderHolder) holder).onResume();

                if (mPresenter.isAdPauseListen()) {
                    mPresenter.setAdPauseListen(false);
                    AudioRecoverUtils.setBeforePauseState(true);
                }
                return;
            }
        }
    }

    /**
     * Moves the gold progress ring when it exists.
     */
    public void updateReadGoldProgress(int progress) {
        if (goldProgressLayout != null) {
            goldProgressLayout.updateProgress(progress);
        }
    }

    /**
     * An open bottom sheet is closed first. While TTS is playing the page stays and the event is
     * consumed; otherwise the player exits. Every path returns true.
     */
    @Override
    public boolean onBackPress() {
        if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
            BottomSheetDialogUtils.instance().dismissDialog();
            return true;
        }
        this.mPresenter.trackPlayButtonClick("返回箭头按钮");
        if (this.mPresenter != null && ((TtsPlayerPresenter) this.mPresenter).isTtsPlayingNow()) {
            return true;
        }
        exitPlayer();
        return true;
    }

    /**
     * Saves and releases the presenter's state, destroys header ads (state 2), then finishes the
     * page.
     */
    public void exitPlayer() {
        if (this.mPresenter != null) {
            ((TtsPlayerPresenter) this.mPresenter).saveAndRelease();
        }
        updatePatchAdState(2);


        finish();

    }

    /**
     * Applies an ad lifecycle action to attached holders: 0 resumes both kinds, 1 pauses both, 2
     * destroys only header ads, 3 releases only channel cards.
     */
    private void updatePatchAdState(int type) {
        if (recyclerView == null || mPresenter == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt == null) continue;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childAt);
            if (holder instanceof ChannelCardHolderNew) {
                if (type == 0) {
                    ((ChannelCardHolderNew) holder).resume();
                } else if (type == 1) {
                    ((ChannelCardHolderNew) holder).pause();
                } else if (type == 3) {
                    ((ChannelCardHolderNew) holder).release();
                }
            }
            if (holder instanceof PlayerHeaderHolder) {
                if (type == 0) {
                    ((PlayerHeaderHolder) holder).onResume();
                } else if (type == 1) {
                    ((PlayerHeaderHolder) holder).pauseAd();
                } else if (type == 2) {
                    ((PlayerHeaderHolder) holder).destroy();
                }
            }
        }
    }

    /**
     * Handles the download reward video: a successful reward requests the gold reward and sets
     * awaitingVideoReward; the later dismiss, only with that flag set, records the watch time,
     * clears the flag and starts the download.
     */
    private void onDownloadVideoReply(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String videoSettingId = "";
        String replyType = bundle.getString("video_callback_type", "");
        if (TextUtils.isEmpty(replyType)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return;
        }
        if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
            boolean rewardResult = bundle.getBoolean("reward_video_result");
            boolean rewardAgain = bundle.getBoolean("param_reward_again");
            videoSettingId = bundle.getString("param_video_setting_id");
            if (rewardResult) {
                if (rewardHelper == null) {
                    rewardHelper = new GoldRewardFetcher();
                }
                rewardHelper.fetchReward(videoSettingId, "VIDEODOWNLOAD", rewardAgain, null);
                awaitingVideoReward = true;
            }
        } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss") && awaitingVideoReward) {
            APP.mWatchVIDEODownLoadTime = System.currentTimeMillis();
            awaitingVideoReward = false;
            startDownload();
        }
    }

    /**
     * Clears the pending flag first so the download label can change, then starts the download
     * from 0.
     */
    private void startDownload() {
        downloadRequested = false;
        mPresenter.downloadBook(0);
    }


    /**
     * Marks a download as pending and shows the disabled download label.
     */
    public void setDownloadPending() {
        downloadRequested = true;
        updateDownloadText("下载", false);
    }

    public boolean isStoppedState() {
        return this.getPlayStatusValue() == 4 || this.getPlayStatusValue() == 0;
    }

    public int getPlayStatusValue() {
        return this.playStatus;
    }

    /**
     * Releases without the closing flag, drops the static reference if it is this instance, then
     * closes the page.
     */
    @Override
    public void finish() {
        this.releaseResources(false);
        if (TTSPlayerFragment.currentInstance == this) {
            TTSPlayerFragment.currentInstance = null;
        }
        super.finish();
    }

    /**
     * True only when the list has an adapter and is not in a layout pass, the state in which
     * adapter notifications are allowed.
     */
    public boolean isRecyclerReady() {
        return recyclerView != null && recyclerView.getAdapter() != null && !recyclerView.isComputingLayout();
    }

    public void updateDownloadText(String text, boolean enabled) {
        if (isPlayerDataReady()) {
            if (downloadRequested) {
                getControlBean().downloadText = "下载";
                getControlBean().isHasDownload = false;
            } else {
                getControlBean().downloadText = text;
                getControlBean().isHasDownload = enabled;
            }
            notifyPlayerItem("updateDownloadText");
        }
    }

    /**
     * Undoes the registrations made by this page. The closing flag is true when a newer instance
     * replaces this one, and then the silent download progress dialog is left alone. The reservoir
     * runnable is removed and dropped, the reservoir manager destroyed, pickers cleared with their
     * item caches, dialogs, controller, VIP tag request and life callback released.
     */
    public void releaseResources(boolean isClosing) {


        MineRely.removeITimingProgressListener(this);
        Account.getInstance().removeAccountChangeCallback(accountChangeCallback);
        TtsTimer.setListener(null);
        this.mPresenter.release(isClosing);
        if (!isClosing) {
            TTSilentSDownloadManager.getInstance().forceDismissProgressDialog();
        }
        IreaderApplication.getInstance().getHandler().removeCallbacks(reservoirRunnable);


        reservoirRunnable = null;

        ReservoirManager.destroyInstance();
        MineRely.pushTimingTask();

        if (speedSelectView != null) {
            speedSelectView.clear();
            com.torbedor.iReader.read.TtsNew.utils.TtsSettingsHelper.clearSpeedItems();
            speedSelectView = null;
        }
        if (timerSelectView != null) {
            timerSelectView.clear();
            com.torbedor.iReader.read.TtsNew.utils.TtsSettingsHelper.clearTimerItems();
            timerSelectView = null;
        }


        if (voiceSelectView != null) {
            voiceSelectView.release();
            voiceSelectView = null;
        }
        if (chapterListDialog != null) {
            chapterListDialog.release();
            chapterListDialog = null;
        }
        if (ttsDataController != null) {
            ttsDataController.release();
            ttsDataController = null;
        }
        if (privilegeHelper != null) {
            privilegeHelper.cancelRequest();
            privilegeHelper = null;
        }

        if (lifeCallback != null) {
            ApplicationLifeManager.getInstance().removeOnApplicationLifeCallback(lifeCallback);
            lifeCallback = null;
        }

    }

    /**
     * Resets the timer picker to its first item and the alarm text to the plain timing label.
     */
    public void resetTimingAlarm() {
        if (timerSelectView != null) {
            timerSelectView.selectItem(0);
        }
        if (isPlayerDataReady()) {
            getControlBean().alarmText = getResources().getString(R.string.timing);
            notifyPlayerItem("updateTiming");
        }
    }

    /**
     * Sets the coin count shown by the gold progress view.
     */
    public void updateGetCoinCount(int count) {
        if (goldProgressLayout != null) {
            goldProgressLayout.resetUserGetCoinCount(count);
        }
    }

    /**
     * Creates the read-task proxy for TTS with style 4 and the listening task type, sends
     * visibility changes to handleReadTask, and opens the gold page on click.
     */
    public void initReadTaskProxy() {
        readTaskProxy = new ReadTaskProgressProxy(getContext(), "tts");
        readTaskProxy.setDefaultStyleType(4);
        readTaskProxy.setTaskType("ting_task");
        readTaskProxy.setOnVisibilityChangedListener(visibility -> onReadTaskVisibilityChanged(visibility));

        readTaskProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readTaskProxy.isReadTaskManagerValid()) return;
                // Lets onResume refresh the gold status after the user returns from the gold page.
                goldClickPending = true;

                // Under the login-reward test a logged-out user logs in first and the gold page
                // opens from the login callback; the proxy is checked again there.
                if (ABTestUtil.isDurationTaskLoginRewardNew()) {
                    if (!PluginRely.isLoginSuccess()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("loginTriggerPosition", "播放器右上角金币触点");
                        AccountHelper.loginWithCallback(getActivity(), bundle, new Runnable() {
                            @Override
                            public void run() {
                                if (!readTaskProxy.isReadTaskManagerValid()) return;
                                readTaskProxy.jumpGoldH5(getActivity());
                            }
                        });
                    } else {
                        readTaskProxy.jumpGoldH5(getActivity());
                    }
                } else {
                    readTaskProxy.jumpGoldH5(getActivity());
                }


                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("position", "阅读器右上角金币触点主动");
                    jsonObject.put("item_id", ((TtsPlayerPresenter) mPresenter).getSaveBookId());
                    // The login fields are added only under the same test for logged-out users.
                    if (ABTestUtil.isDurationTaskLoginRewardNew()) {
                        if (!PluginRely.isLoginSuccess()) {
                            jsonObject.put("content", "登录赚钱");
                            jsonObject.put("page", "真人听书");
                            jsonObject.put("page_type", "播放器");
                            jsonObject.put("from_page", "tts");
                            jsonObject.put("from_page_type", "player");
                        }
                    }
                    SensorsDataHelper.trackEvent2("click_Item", jsonObject);
                } catch (Exception ignored) {
                }

                Triple<String, String, String> taskData = buildTrackingTriple();
                SensorsDataHelper.trackTaskResult(taskData.getFirst(), taskData.getSecond(), taskData.getThird(), "", "", "");


            }
        });
    }

    /**
     * Returns the content event, book id text and book name used by both task tracking calls.
     */
    private Triple<String, String, String> buildTrackingTriple() {
        String readTaskContentEvent = readTaskProxy.getReadTaskContentEvent();
        String bookId = mPresenter.getBookIdText();
        String bookName = mPresenter.getBookName();
        return new Triple<>(readTaskContentEvent, bookId, bookName);
    }

    public List<HolderBean> getPlayerDataList() {
        return playerAdapter.getData();
    }

    /**
     * Jumps to the top of the list, resets the scroll offset and hides the go-to-top button, which
     * exists only under the algorithm recommendation layout.
     */
    public void scrollToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        scrollOffset = 0;
        goTopButton.setVisibility(View.GONE);
    }

    /**
     * Reports that this page is not to be recycled.
     */
    @Override
    public boolean canRecyle() {
        return false;
    }


    /**
     * Restores the timer state after the view exists, registers the account callback and records
     * whether playback was running at entry.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The end-of-chapter flag is restored from the saved picker index and holds only for index
        // 1.
        TtsEntryUtils.ttsEnabled = PluginRely.getTimeSelectIndex() == 1;

        // A running timer is reattached: reset, listener set and remaining time shown; otherwise
        // the label comes from the flag.
        if (TtsTimer.remainingTime > 0) {
            TtsTimer.reset();
            TtsTimer.setListener(timingListener);
            updateTimingText(TtsTimer.remainingTime);
        } else {
            refreshTimingStatus();
        }
        Account.getInstance().addAccountChangeCallback(accountChangeCallback);
        // Read by tryShowReservoirDialog to limit the playing-state dialog to users who were
        // playing on entry.
        isPlayingWhenEnter = SPHelperCommon.getInstance().getBoolean("sp_ting_cur_is_playing", false);
    }


    /**
     * Shows the remaining timer time as hours, minutes and seconds on the control item.
     */
    public void updateTimingText(long timeMs) {
        String duration = Util.millisecondsConvertToHMS(timeMs);
        if (isPlayerDataReady()) {
            getControlBean().alarmText = duration;
            notifyPlayerItem("updateTiming");
        }
    }


    /**
     * Both hooks return false; only the after-change hook does work.
     */
    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {

        @Override
        public boolean onBeforeAccountChange(String s, String s1) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String s, String s1) {
            onAccountChanged(s, s1);
            return false;
        }
    };

    /**
     * Playing state read from the shared preference in onViewCreated.
     */
    private boolean isPlayingWhenEnter = false;
    /**
     * Reloads chapter data for the current book when a logged-in account changes to a different
     * uid; a null old uid, the same uid, a logged-out state or a missing book do nothing.
     */
    public void onAccountChanged(String oldUid, String curUid) {
        if (ttsDataController == null)
            return;
        if (mPresenter == null || ( (TtsPlayerPresenter) mPresenter ).book == null || ( (TtsPlayerPresenter) mPresenter ).book.getBookInfo() == null || !PluginRely.isLoginSuccess())
            return;
        if (oldUid != null && !oldUid.equals(curUid) && ttsDataController != null) {
            ttsDataController.onBookId(String.valueOf(( (TtsPlayerPresenter) mPresenter ).book.getBookInfo().mBookID));
        }
    }

    /**
     * Timer finish resets the saved index to 0 and the label; each tick shows the remaining time.
     */
    private final DialogVisibilityHelper timingListener = new DialogVisibilityHelper() {
        @Override
        public void onTimerFinish() {
            PluginRely.setTimeSelectIndex(0);
            resetTimingAlarm();
        }

        @Override
        public void onTimerTick(long remaining) {
            updateTimingText(remaining);
        }
    };

    /**
     * Closes the sheet and clears the end-of-chapter flag first. Duration -2 starts the timer with
     * -1, sets the flag, saves the index and repaints progress; other values besides 0 and -1 save
     * the index and start the timer with that duration. A null bean, 0 or -1 switch the timer off
     * and reset the label.
     */
    @Override
    public void onItemSelected(int index, TTSSelectBean bean) {
        BottomSheetDialogUtils.instance().dismissDialog();
        TtsEntryUtils.ttsEnabled = false;
        if (bean != null) {
            int duration = bean.duration;
            if (duration != -1 && duration != 0) {
                if (duration == -2) {
                    TtsTimer.start(-1L);
                    TtsEntryUtils.ttsEnabled = true;
                    PluginRely.setTimeSelectIndex(index);
                    if (isPlayerDataReady() && getControlBean() != null) {
                        updateProgress(getControlBean().progress, getControlBean().totalDuration);
                    }
                } else {
                    PluginRely.setTimeSelectIndex(index);
                    TtsTimer.setListener(timingListener);
                    TtsTimer.start(bean.duration);
                }
                if (mPresenter != null) {
                    ((TtsPlayerPresenter) mPresenter).trackPopupButton("click_window", "TTS听书定时关闭", bean.content);
                }
                return;
            }
        }
        if (isPlayerDataReady()) {
            getControlBean().alarmText = getResources().getString(R.string.timing);
            notifyPlayerItem("updateTiming");
        }
        TtsTimer.start(-1L);
        if (mPresenter != null) {
            ((TtsPlayerPresenter) mPresenter).trackPopupButton("click_window", "TTS听书定时关闭", "不开启");
        }
        PluginRely.setTimeSelectIndex(index);
    }

    /**
     * Shows the download button only for book types 9, 10 and 24 that have a book state; the
     * download listener is registered even when the list is not ready.
     */
    public void updateDownloadVisible() {
        if (mPresenter == null || ( (TtsPlayerPresenter) mPresenter ).book == null || ( (TtsPlayerPresenter) mPresenter ).book.getBookInfo() == null) {
            return;
        }

        if ((( (TtsPlayerPresenter) mPresenter ).book.getBookInfo().mType != 9 && ( (TtsPlayerPresenter) mPresenter ).book.getBookInfo().mType != 10 && ( (TtsPlayerPresenter) mPresenter ).book.getBookInfo().mType != 24) || ( (TtsPlayerPresenter) mPresenter ).book.getBookState(true) == null) {
            return;
        }

        if (isPlayerDataReady()) {
            getControlBean().downloadVisible = View.VISIBLE;
            notifyPlayerItem("updateDownloadVisible");
        }
        mPresenter.registerDownloadListener();
    }

    /**
     * Sticky observer on the chapter list: updates the menu count, creates the controller if
     * needed and binds the chapters into the given pager view with the current chapter index.
     */
    public void loadChapterList(ViewGroup pagerLayout) {
        ((TtsPlayerPresenter) mPresenter).chapterListData.observeSticky(new ValueObserver<ArrayList<ChapterItem>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ChapterItem> chapterItems) {
                if (chapterItems != null) {
                    updateMenuCount(chapterItems.size());
                }
                initData();
                if (chapterItems != null) {
                    if (mPresenter != null) {
                        if (( (TtsPlayerPresenter) mPresenter ).chapterIndexData != null) {
                            ttsDataController.bindChapters(( (TtsPlayerPresenter) mPresenter ).book, chapterItems, pagerLayout, ( (TtsPlayerPresenter) mPresenter ).chapterIndexData.getValue(), (TtsPlayerPresenter) mPresenter);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the gold progress view with its colors, label and 46 by 20 dp size, hidden until
     * timing starts; a click pushes and pulls timing data, opens the gold page and tracks the
     * click.
     */
    public void initGoldProgress() {
        goldProgressLayout = new ReadGoldProgressLayout(getActivity());
        goldProgressLayout.updateLoginStatus(true);
        goldProgressLayout.updateColorResource(0xE5FFFFFF, 0xE5FFFFFF, R.drawable.bg_voice_gold_progress, R.drawable.bg_voice_gold_progress, "赚金币");
        goldProgressLayout.setAnimFontColor(0xFFFF900D, 0xFFFF900D);
        goldProgressLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) return;
                MineRely.pushTimingTask();

                MineRely.pullTimingTaskConfig();
                MineRely.jumpGoldH5(getActivity());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("position", "阅读器右上角金币触点主动");
                    jsonObject.put("content", "阅读器右上角金币触点");
                    jsonObject.put("item_id", ((TtsPlayerPresenter) mPresenter).getSaveBookId());
                    SensorsDataHelper.trackEvent2("click_Item", jsonObject);
                } catch (Exception ignored) {
                }

            }
        });
        LinearLayout.LayoutParams mLayoutJumpGoldLp = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
        mLayoutJumpGoldLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        goldProgressLayout.setLayoutParams(mLayoutJumpGoldLp);
        goldProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles the fee page result and the request that resumes playback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4096) {
            hideProgressDialog();
            if (resultCode == 0) {
                // resultCode 0 is RESULT_CANCELED and -1 is RESULT_OK; the handler messages go out
                // only for requests not started by openFeeActivity.
                if (!feeActivityLaunched && this.mPresenter.getHandlerForMessages() != null) {
                    this.mPresenter.getHandlerForMessages().sendEmptyMessage(90072);
                }
            } else if (resultCode == -1) {
                if (!feeActivityLaunched && this.mPresenter.getHandlerForMessages() != null) {
                    this.mPresenter.getHandlerForMessages().sendEmptyMessage(90071);
                }
                // After a successful order the unlock result is handled, chapters reloaded for the
                // book and the unlock status requested again.
                if (this.mPresenter != null) {
                    ((TtsPlayerPresenter) this.mPresenter).handleUnlockResult(this.mPresenter.getBookIdText(), this.mPresenter.getChapterIndexText());
                }
                if (this.mPresenter != null && ((TtsPlayerPresenter) this.mPresenter).book != null
                        && ((TtsPlayerPresenter) this.mPresenter).book.getBookInfo() != null) {
                    ttsDataController.onBookId(String.valueOf(((TtsPlayerPresenter) this.mPresenter).book.getBookInfo().mBookID));
                    LOG.D("membership_account", "TTS听书墨宝订阅成功，请求后端数据更新");
                    handleTimerAction(((TtsPlayerPresenter) this.mPresenter).book.getBookInfo().mBookID);
                }
            }
            feeActivityLaunched = false;
        } else if (requestCode == 12296 && isStoppedState()) {
            handlePlayAction(4, false);
        }
    }

    /**
     * Keeps one live instance: a different earlier instance is released with the closing flag and
     * finished without animation before this one is stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTSPlayerFragment previous = TTSPlayerFragment.currentInstance;
        if (previous != null && previous != this) {
            previous.releaseResources(true);
            TTSPlayerFragment.currentInstance.finishWithoutAnimation();
            TTSPlayerFragment.currentInstance = null;
        }
        TTSPlayerFragment.currentInstance = this;
    }

    /**
     * Builds the view tree in code: a relative root holding a vertical content layout with the
     * player background, then the title bar, list and observers in that order. Registers gold
     * timing and app life callbacks and hides the float view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new RelativeLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Every touch on the page turns off the host gesture handling before normal
                // dispatch.
                PluginRely.enableGesture(false);
                return super.dispatchTouchEvent(event);
            }
        };
        // Descendants cannot take focus, so no child grabs it inside the page.
        rootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout = new LinearLayout(getActivity());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundDrawable = new TtsPlayerController(contentLayout, getResources().getColor(R.color.color_FFCCCCCC));
        contentLayout.setBackgroundDrawable(backgroundDrawable);
        rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initTitleBar();
        initView();
        observeViewModels();
        MineRely.addITimingProgressListener(this);
        com.torbedor.iReader.read.TtsNew.floatView.TtsFloatViewManager.getInstance().setFloatVisible(false);
        lifeCallback = new OnApplicationLifeCallback() {
            @Override
            public void onApplicationForground() {
                returnedFromBackground = true;
            }

            @Override
            public void onApplicationBackgroud() {
            }
        };
        ApplicationLifeManager.getInstance().addOnApplicationLifeCallback(lifeCallback);
        return rootLayout;
    }

    /**
     * Repaints timing, lets the presenter clean up, removes the read-task view from the decor view
     * and releases the proxy; readTaskProxy is created in initTitleBar during onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshTimingUi();
        if (this.mPresenter != null) {
            ((TtsPlayerPresenter) this.mPresenter).onDestroy();
        }
        if (readTaskProxy.isReadTaskManagerValid() && readTaskProxy.getReadTaskProgressLayout() != null) {
            Window window = getActivity().getWindow();
            if (window != null) {
                ((ViewGroup) window.getDecorView()).removeView(readTaskProxy.getReadTaskProgressLayout());
            }
        }
        if (readTaskProxy.isReadTaskManagerValid()) {
            readTaskProxy.release();
        }
    }

    /**
     * Checks in order: tracking, fee-only books get a toast, unavailable playback starts the
     * plugin check, no chapters to download shows the done label, then a download starts with the
     * privilege or a reward video dialog opens without it.
     */
    @Override
    public void onDownloadClick() {
        if (this.mPresenter == null) {
            return;
        }
        ((TtsPlayerPresenter) this.mPresenter).trackPlayButtonClick("下载");
        if (this.mPresenter.isFeeEnabled()) {
            APP.showToast(getString(R.string.fee_download_tip));
            return;
        }
        if (!this.mPresenter.isBookForbidden() && !this.mPresenter.isPlaybackAvailable()) {
            this.mPresenter.checkPluginAndStart();
            return;
        }
        if (!this.mPresenter.hasNeedDownChap()) {
            updateDownloadText("已下载", true);
            APP.showToast(R.string.chap_download_buy_fail);
            return;
        }
        if (PrivilegeManager.getInstance().hasDownloadPrivilege(false, true)) {
            startDownload();
        } else {
            dataHolder.showVideoDialog(getActivity(), this.mPresenter.book, "VIDEOFREE", "VIDEODOWNLOAD",
                    this.mPresenter.getBookIdText(), 4, new TtsTimeDialogManager.OnDialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Choice 2 clears the awaiting flag, so a later dismiss does not start
                            // a download.
                            if (which == 2) {
                                awaitingVideoReward = false;
                            }
                        }
                    }, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... args) {
                            onDownloadVideoReply(bundle);
                        }
                    });
        }
    }

    /**
     * Allows one reservoir check on the next resume, reports leaving the page to the duration
     * tracker (errors ignored) and pauses ads (state 1).
     */
    @Override
    public void onPause() {
        super.onPause();
        resumeCheckPending = true;
        try {
            if (this.mPresenter != null && ((TtsPlayerPresenter) this.mPresenter).book != null
                    && ((TtsPlayerPresenter) this.mPresenter).book.getBookInfo() != null) {
                ReadDurationTracker.onPageLeave(System.currentTimeMillis(), "tts", this.mPresenter.getBookIdText(),
                        ((TtsPlayerPresenter) this.mPresenter).book.getBookInfo().mName,
                        Integer.parseInt(this.mPresenter.getChapterIndexText()));
            }
        } catch (Exception ignored) {
        }
        updatePatchAdState(1);
    }

    /**
     * Page labels are set before the base resume runs. Then the bottom ad is updated and
     * requested, a pending gold click refreshes the gold status, and a foreground return reports a
     * page enter.
     */
    @Override
    public void onResume() {
        mPageType = "播放器";
        mPage = "TTS听书";
        super.onResume();
        updateBottomAd();
        tryLoadBottomAd();
        if (goldClickPending) {
            goldClickPending = false;
            if (readTaskProxy != null) {
                readTaskProxy.getGoldStatus();
            }
        }
        if (this.mPresenter != null && returnedFromBackground) {
            ReadDurationTracker.onPageEnter(((TtsPlayerPresenter) this.mPresenter).getBookIdText(), this.mPresenter.getBookName());
        }
        // Under the reservoir test, scene flags are cleared for an already initialized player, for
        // a daily gift already shown today and for chapter unlock; the check is posted only when
        // the player need not finish init first.
        if (ReservoirManager.isSupportReservoir(VideoAdHelper.getReservoirStrategy())) {
            String dailyGiveKey = "sp_key_give_tts_duration_dialog_show_usr_"
                    + DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + MineRely.getFName();
            boolean waitForInit;
            if (this.mPresenter != null) {
                if (((TtsPlayerPresenter) this.mPresenter).getPlayerInstance() != null && ((TtsPlayerPresenter) this.mPresenter).getPlayerInstance().isInited()) {
                    LOG.D(TAG_PLAYER_PAGE, "tts onResume， tts初始化完成， 无需在初始化流程中触发蓄水池弹窗");
                    ReservoirManager.setDialogShowState("tts_init", false);
                    waitForInit = false;
                } else {
                    waitForInit = true;
                }
                boolean hasShowDailyGiveTtsDialog = SPHelperTemp.getInstance().getBoolean(dailyGiveKey, false);
                LOG.D("TTS_免费时长", "onresume 判断每日赠送时长 MineRely.getFName():"
                        + MineRely.getFName() + ", hasShowDailyGiveTtsDialog:" + hasShowDailyGiveTtsDialog);
                if (hasShowDailyGiveTtsDialog) {
                    LOG.D(TAG_PLAYER_PAGE, "tts onResume， 每日赠送已完成， 无需在每日赠送流程中触发蓄水池弹窗");
                    ReservoirManager.setDialogShowState("daily_give_time", false);
                }
                ReservoirManager.setDialogShowState("unlock_chapter", false);
            } else {
                waitForInit = false;
            }
            // Posted at most once per pause and resume cycle, 600 ms after resume.
            if (!waitForInit && resumeCheckPending) {
                resumeCheckPending = false;
                IreaderApplication.getInstance().getHandler().postDelayed(reservoirRunnable, 600L);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pauses the read task when the manager is valid.
     */
    @Override public void pauseReadTask() {
        if (readTaskProxy.isReadTaskManagerValid()) {
            readTaskProxy.pauseReadTask();
        }
    }

    /**
     * Forwards the duration object when the manager is valid.
     */
    @Override
    public void setReadTaskReadDuration(com.torbedor.iReader.task.ReadDuration ainmeDuration) {
        if (readTaskProxy.isReadTaskManagerValid()) {

            readTaskProxy.setReadTaskReadDuration(ainmeDuration);
        }
    }

    /**
     * Starts the read task when the manager is valid.
     */
    @Override
    public void startReadTask() {
        if (readTaskProxy.isReadTaskManagerValid()) {

            readTaskProxy.startReadTask();
        }
    }

    /**
     * After the gold animation's duration, fills the ring to 360 and updates the right-hand count.
     */
    @Override
    public void onCompleteAllTiming() {
        if (goldProgressLayout != null && getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (goldProgressLayout != null) {
                        goldProgressLayout.updateProgress(360);
                        goldProgressLayout.updateRightCountTv();
                    }
                }
            }, goldProgressLayout.getAnimDuration());
        }
    }

    /**
     * Shows the ring if needed and plays the single-task reward animation with the prize text and
     * count.
     */
    @Override
    public void onCompleteSingleTiming(String prizeString, int timingCount) {
        startTimingIfNeeded();
        if (goldProgressLayout != null) {
            goldProgressLayout.setCurTipCount(timingCount);
            goldProgressLayout.setAnimTipStr(prizeString);
            goldProgressLayout.startCompleteSingleTaskAnim();
        }
    }

    /**
     * Shows the gold progress view on the first timing event only.
     */
    private void startTimingIfNeeded() {
        if (!timingStarted) {
            timingStarted = true;
            showGoldProgress();
        }
    }


    /**
     * Shows the ring if needed and moves it to the new progress.
     */
    @Override
    public void onProgressChange(int progress) {
        startTimingIfNeeded();
        updateReadGoldProgress(progress);
    }

    @Override
    public void onStartSingleTask(int timingCount) {
        if (goldProgressLayout != null)
            goldProgressLayout.setCurTipCount(timingCount);
    }

    /**
     * Marks timing as started and shows the gold progress view.
     */
    @Override
    public void onStartTiming() {
        timingStarted = true;
        showGoldProgress();
    }

    /**
     * Creates the chapter list dialog with a single catalog tab whose inflated view receives the
     * chapter list through loadChapterList.
     */
    private void initChapterList() {
        chapterListDialog = new ChapterListDialog(getContext());
        ArrayList<TabBean> tabs = new ArrayList<>();
        TabBean tab = new TabBean();
        tab.setTitle("目录");
        tab.setView(getLayoutInflater().inflate(R.layout.pop_read_chap_list_pager_ext_tts, null));
        tabs.add(tab);
        loadChapterList((ViewGroup) tab.getView());
        chapterListDialog.setTabs(tabs);
    }

    /**
     * Carries book flag, offset and progress for the VIP buy dialog posted by showVipBuyDialog.
     */
    private class VipBuyDialogRunnable implements Runnable {
        private boolean mIsBook;
        private int mOffset;
        private int mProgress;

        VipBuyDialogRunnable(TTSPlayerFragment ship, int offset, int progress, boolean isBook) {
            this.mIsBook = isBook;
            this.mOffset = offset;
            this.mProgress = progress;
        }


        @Override
        public void run() {
        }
    }

}
