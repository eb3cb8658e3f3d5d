package com.torbedor.app.shortplay.player.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bytedance.playerkit.player.playback.VideoView;
import com.torbedor.app.shortplay.feed.viewmodel.AbsFeedViewModel;
import com.torbedor.app.shortplay.player.viewmodel.FeedPlayerViewModel;
import com.torbedor.app.vod.scene.data.model.CollectionInfo;
import com.torbedor.app.vod.scene.data.model.VideoModel;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView;
import com.torbedor.iReader.bookshelf.manager.DramaDataHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.widget.floatingview.SerialFloatingManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the short play video feeds: pages of videos from the feed's view model, the video of
 * the selected page played while the feed is shown, and the viewing written to the drama history
 * when it pauses. The play time goes to SerialFloatingManager. The feed is told by the arguments BAR_TAB, TOP_TAB and FROM_SOURCE. No ad is
 * shown in the feed.
 */
public class BaseRedPackAndAdFragment<VM extends AbsFeedViewModel> extends BaseFragment<FragmentPresenter>
        implements AbsFeedViewModel.Host, ShortVideoPageView.Callback {

    public static final String TAG = "BaseRedPackAndAdFragment";

    /** Error the player gives for a video without a source: the video is fetched again. */
    private static final int ERROR_NO_SOURCE = -1;

    public VM mViewModel;
    protected ShortVideoSceneView videoSceneview;
    protected int mSelectPosition;
    protected View mViewTrack;
    /** Player errors after which the video's source is fetched again. */
    protected final Set<Integer> errorCodeSet = new HashSet<>(Collections.singleton(ERROR_NO_SOURCE));

    private FeedPlayerViewModel feedPlayerViewModel;
    private boolean isFirst = true;
    private boolean isResume;

    public String getTAG() {
        return getClass().getSimpleName();
    }

    public String getFromSource() {
        return getArguments() == null ? "" : getArguments().getString("FROM_SOURCE", "");
    }

    public String getBarTab() {
        return getArguments() == null ? "" : getArguments().getString("BAR_TAB", "");
    }

    public String getTopTab() {
        return getArguments() == null ? "" : getArguments().getString("TOP_TAB", "");
    }

    public String getPageType() {
        return mPageType;
    }

    /**
     * 2 for the theater feed and 1 for the others, the value of the shared play requests.
     */
    private int playStatus() {
        return TextUtils.equals(getFromSource(), "theater") ? 2 : 1;
    }

    public FeedPlayerViewModel getFeedPlayerViewModel() {
        if (feedPlayerViewModel == null) {
            FragmentActivity activity = getActivity();
            feedPlayerViewModel = activity != null
                    ? new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(FeedPlayerViewModel.class)
                    : new FeedPlayerViewModel();
        }
        return feedPlayerViewModel;
    }

    public boolean isMainTab() {
        return false;
    }

    public boolean isSupportMiddleAd() {
        return false;
    }

    public boolean isSupportMiddleRewardVideoAd() {
        return false;
    }

    /**
     * The next page of videos loads when the last one is reached.
     */
    public boolean enableManualLoadMore() {
        return false;
    }

    @Override
    public boolean enableContinuePlay() {
        return false;
    }

    /**
     * Name of the scene a drama is played from, for its tracking.
     */
    public String getFromScene(String playId) {
        return getPageName();
    }

    public boolean isFrist() {
        return isFirst;
    }

    public boolean isResume() {
        return isResume;
    }

    /**
     * True when the subclass starts playback on resume itself (through the shared resume request).
     */
    public boolean handleCustomOnResume() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoSceneview = new ShortVideoSceneView(inflater.getContext());
        videoSceneview.pageView().setCallback(this);
        mViewTrack = videoSceneview;
        return videoSceneview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SerialFloatingManager.INSTANCE.initLifeTimer();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            getFeedPlayerViewModel().getPausePlay().observe(activity, status -> {
                if (status != null && status == playStatus()) {
                    pausePlayback();
                }
            });
            getFeedPlayerViewModel().getResumePlay().observe(activity, status -> {
                if (status != null && status == playStatus() && isResume) {
                    resumePlayback();
                }
            });
        }
        initData();
        if (mViewModel != null && (mViewModel.getDataSource().getValue() == null || mViewModel.getDataSource().getValue().isEmpty())) {
            refresh();
        }
    }

    /**
     * Shows the videos of the view model as they come.
     */
    public void initData() {
        FragmentActivity activity = getActivity();
        if (mViewModel == null || activity == null) {
            return;
        }
        mViewModel.getDataSource().observe(activity, list -> {
            if (videoSceneview == null) {
                return;
            }
            videoSceneview.finishLoad(true, true, list != null && !list.isEmpty());
            videoSceneview.pageView().setItems(list == null ? Collections.<VideoModel>emptyList() : list);
        });
        mViewModel.getLoadError().observe(activity, msg -> {
            if (videoSceneview != null) {
                videoSceneview.finishLoad(false, true, false);
            }
        });
    }

    /**
     * Loads the feed anew.
     */
    public void refresh() {
        if (videoSceneview != null) {
            videoSceneview.showLoadingMore();
        }
        if (mViewModel != null) {
            mViewModel.loadData(true);
        }
    }

    /**
     * Stops the video; the feed is left.
     */
    public void clearData() {
        if (videoSceneview != null) {
            videoSceneview.pageView().stop();
        }
        SerialFloatingManager.INSTANCE.handleOnStopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (!handleCustomOnResume()) {
            resumePlayback();
        }
        isFirst = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearData();
    }

    private void resumePlayback() {
        if (videoSceneview != null && getVideoItem() != null) {
            videoSceneview.pageView().play(mSelectPosition);
            SerialFloatingManager.INSTANCE.handleOnResumePlay();
        }
    }

    private void pausePlayback() {
        if (videoSceneview != null) {
            videoSceneview.pageView().pause();
        }
    }

    private List<VideoModel> items() {
        List<VideoModel> list = mViewModel == null ? null : mViewModel.getDataSource().getValue();
        return list == null ? Collections.<VideoModel>emptyList() : list;
    }

    /**
     * The video of the selected page, or null.
     */
    public VideoModel getVideoItem() {
        List<VideoModel> list = items();
        return mSelectPosition >= 0 && mSelectPosition < list.size() ? list.get(mSelectPosition) : null;
    }

    /**
     * The video of the selected page; the feed has no pages other than videos.
     */
    public VideoModel getRealCurrentVideoItem() {
        return getVideoItem();
    }

    public VideoView videoView() {
        return videoSceneview == null ? null : videoSceneview.pageView().videoView();
    }

    public void seek(long position) {
        if (videoSceneview != null) {
            videoSceneview.pageView().controller().player().seekTo(position);
        }
    }

    /**
     * Continues a Douyin video at the position reached before; other videos are left as they are.
     */
    public void seekDouyin(VideoModel videoItem, long position) {
        if (videoItem != null && videoItem.isDouYinVideo() && position > 0) {
            seek(position);
        }
    }

    // ---------------------------------------------------------------- pages and playback

    @Override
    public void onPageSelected(int position) {
        mSelectPosition = position;
        if (isResume) {
            resumePlayback();
        }
        if (enableManualLoadMore() && position == items().size() - 1 && mViewModel != null) {
            videoSceneview.showLoadingMore();
            mViewModel.loadData(false);
        }
    }

    /**
     * Tracking of the page shown; the feeds track their own events.
     */
    public void trackPageSelected(VideoModel videoItem, String recommendType) {
    }

    @Override
    public void onStartPlay(VideoModel videoItem, long position, long duration) {
        LOG.D(getTAG(), "onStartPlay " + (videoItem == null ? "" : videoItem.getVid()) + " " + position + "/" + duration);
        SerialFloatingManager.INSTANCE.handleOnStartPlay(false);
        if (videoItem != null && videoItem.getWatchProgress() > 0 && position == 0) {
            seek(videoItem.getWatchProgress());
        }
    }

    @Override
    public void onFirstFramePrepare(VideoModel videoItem) {
        LOG.D(getTAG(), "onFirstFramePrepare " + (videoItem == null ? "" : videoItem.getVid()));
    }

    @Override
    public void onProgress(VideoModel videoItem, long progress) {
        if (videoItem != null) {
            videoItem.setWatchProgress(progress);
        }
    }

    /**
     * The viewing is written to the drama history: drama, episode and position.
     */
    @Override
    public void onPausePlay(VideoModel videoItem, long progress) {
        SerialFloatingManager.INSTANCE.handleOnPausePlay();
        if (videoItem == null) {
            return;
        }
        videoItem.setWatchProgress(progress);
        CollectionInfo info = videoItem.getCollectionInfo();
        if (info == null) {
            return;
        }
        long playId;
        try {
            playId = Long.parseLong(info.getPlayId());
        } catch (NumberFormatException e) {
            LOG.E(getTAG(), "no drama id: " + info.getPlayId());
            return;
        }
        String cover = TextUtils.isEmpty(info.getCover()) ? videoItem.getCover() : info.getCover();
        DramaDataHelper.INSTANCE.saveHistory(playId, info.getPlayName(), cover == null ? "" : cover,
                Math.max(info.getOrder(), 1), info.getCurrentCount(), progress);
    }

    /**
     * At the end of a video the next page follows.
     */
    @Override
    public void onCompleted(VideoModel videoItem) {
        if (videoItem != null) {
            videoItem.setWatchProgress(0);
        }
        if (videoSceneview != null && mSelectPosition + 1 < items().size()) {
            videoSceneview.pageView().setCurrentItem(mSelectPosition + 1);
        }
    }

    @Override
    public void onError(int errType, String errMsg, int errCode) {
        LOG.E(getTAG(), "play error " + errType + "/" + errCode + ": " + errMsg);
        SerialFloatingManager.INSTANCE.handleOnError();
    }

    /**
     * The user collected (followed) the drama of the video.
     */
    public void onCollected(VideoModel videoItem) {
        LOG.D(getTAG(), "collected " + videoItem.getVid());
    }

    /**
     * The user liked the video.
     */
    public void onLiked(VideoModel videoItem) {
        LOG.D(getTAG(), "liked " + videoItem.getVid());
    }
}
