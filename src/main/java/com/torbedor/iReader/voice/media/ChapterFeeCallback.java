/*
 * Drives a PlayerController2 from the results of one chapter's fee and download task, deciding
 * what plays next. canStart checks the chapter is still the one playing; for request type 7 with
 * status 3 it switches to a preview clip or a free replay. onResult records purchases, and
 * onActionSuccess copies the token, media URL and quality into the chapter before choosing between
 * playChapter, a looping stream, a saved local file or a remote load. The success and cancel
 * callbacks compare the bundle's book and first chapter ids with the chapter and drop results for
 * a chapter the user has already left.
 */
package com.torbedor.iReader.voice.media;

import com.dj.cihuai.club.AbstractDownloadListener;
import com.dj.cihuai.club.DownloadTaskBundle;
import com.torbedor.iReader.core.download.logic.AlbumAssetManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.ClubFeeBean;

class ChapterFeeCallback extends AbstractDownloadListener {

    /**
     * Shared controller whose play ids, player, handler and token fields these callbacks read and
     * change.
     */
    final PlayerController2 playerController;
    final ChapterBean chapter;
    final int requestType;
    final float speed;

    ChapterFeeCallback(PlayerController2 playerController, ChapterBean chapter, int requestType, float speed) {
        this.playerController = playerController;
        this.chapter = chapter;
        this.requestType = requestType;
        this.speed = speed;
    }

    @Override
    public boolean canStart(ClubFeeBean result) {
        // Only the chapter still playing on the controller goes on; any other chapter falls
        // through to return true.
        if (playerController.playBookId == chapter.mBookId
                && playerController.playChapterId == chapter.mChapterId) {
            // Every status except 3 is passed to recordPlayed.
            if (result.mStatus != 3) {
                playerController.recordPlayed(chapter.mBookId, chapter.mChapterId, result.mStatus);
            }
            // Preview and free-play handling applies only to request type 7 with status 3; every
            // other combination returns false.
            if (requestType == 7 && result.mStatus == 3) {
                chapter.isPreview = "Y".equals(result.isPreview);
                if (chapter.isPreview && !STR.isEmptyNull(result.preAudioUrl)) {
                    chapter.preAudioUrl = result.preAudioUrl;
                    chapter.preAudioDuration = result.preAudioDuration;
                    chapter.mDuration = result.audioDuration;
                    // 按完整音频的进度换算出试听音频的进度
                    float percent = chapter.percent * chapter.mDuration / chapter.preAudioDuration;
                    // The preview is already finished, for example 0.1 * 600 / 60 = 1.0; the
                    // threshold sits just under 1 so float rounding still counts as the end, and
                    // the full chapter is played through playChapter instead.
                    if (percent >= 0.99999F) {
                        try {
                            playerController.notifyState(1, true);
                            if (chapter != null) {
                                playerController.playChapter(chapter.mBookId, chapter.mChapterId);
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                    // Resumes the preview at the converted fraction, for example 0.05 * 600 / 60 =
                    // 0.5, halfway into the clip.
                    playerController.mPlayer.playUrl(chapter.preAudioUrl, percent);
                    return true;
                }
                if (chapter.playFree) {
                    // Posted to the handler, so playChapter runs later on the handler's thread
                    // rather than inside this callback.
                    playerController.mHandler.post(new ChapterPlayRunnable(this));
                    return true;
                }
            }
            return false;
        }
        //异步加载数据，有可能已经切换章节了
        return true;
    }

    @Override
    public void onResult(ClubFeeBean result) {
        // A null result, or status 3, records nothing.
        if (result != null && result.mStatus != 3) {
            playerController.recordPurchased(chapter.mBookId, chapter.mChapterId, result.mStatus);
        }
    }

    @Override
    public void onActionSuccess(DownloadTaskBundle bundle) {

        if (bundle != null) {
            // These controller fields are updated before the chapter check, so a stale bundle
            // still changes them.
            playerController.tokenType = bundle.type;
            playerController.vipCode = bundle.sourceName;
        }
        if (chapter.mBookId != bundle.bookId
                || chapter.mChapterId != bundle.getFirstChapterId()) {
            //异步加载数据，有可能已经切换章节了,可能直接播放了
            return;
        }
        chapter.mToken = bundle.token;
        chapter.mMediaUrl = bundle.mediaUrl;
        chapter.isBuy = 1;
        // The bundle's retryCount is stored as the quality on both the chapter and the controller.
        chapter.mQuality = bundle.retryCount;
        playerController.playQuality = bundle.retryCount;
        // With autoPlay set, playChapter restarts from the updated chapter instead of loading
        // here.
        if (playerController.autoPlay) {
            playerController.playChapter(bundle.bookId, bundle.getFirstChapterId());
            return;
        }
        // Listeners hear that loading finished before one of the three playback paths below is
        // chosen.
        playerController.notifyLoadFeeTaskerFinish(chapter);
        // Play mode 1 with bundle status 3 either loops the stream with the new token when the
        // player status is 3, or stops the player.
        if (playerController.mPlayer.getPlayMode() == 1
                && bundle.status == 3) {
            if (playerController.mPlayer.getStatus() == 3) {
                playerController.mPlayer.playWithKeyLooping(
                        chapter.mMediaUrl, chapter.mToken, speed);
            } else {
                playerController.mPlayer.stop();
            }
        } else {
            // A downloaded file is played locally after its token is stored as an asset under the
            // controller's current ids; a failed save is only logged and playback still goes
            // ahead.
            if (FILE.isExist(chapter.mFilePath)) {
                AlbumAssetBean bean = new AlbumAssetBean();
                bean.mAlbumId = playerController.playBookId;
                bean.mAudioId = playerController.playChapterId;
                bean.mToken = chapter.mToken;
                bean.mTokenType = playerController.tokenType;
                bean.mStatus = bundle.status;
                try {
                    AlbumAssetManager.getInstance()
                            .getAccountStore(playerController.accountId)
                            .saveAsset(bean);
                } catch (Exception e) {
                    LOG.e(e);
                }

                playerController.mPlayer
                        .playWithKeyLooping(chapter.mFilePath, chapter.mToken, speed);
            } else {
                // Without a local file the remote URL is loaded from position 0, and resume is
                // allowed only when the bundle says the asset is cached.
                playerController.mPlayer
                        .load(chapter.mMediaUrl, chapter.mToken, speed,
                                0, false);
                playerController.mPlayer
                        .setCanResume(bundle.isCacheAsset);
            }
        }
    }

    @Override
    public void onActionCancel(DownloadTaskBundle bundle) {
        if (chapter.mBookId != bundle.bookId
                || chapter.mChapterId != bundle.getFirstChapterId()
        ) {
            //异步加载数据，有可能已经切换章节了
            return;
        }


        // Replays the chapter through playChapter unless the player status is already 3.
        if (playerController.mPlayer.getStatus() != 3) {
            playerController.playChapter(bundle.bookId, bundle.getFirstChapterId());
        }
    }

    //****************************** 错误处理 ******************************

    @Override
    public void onActionFailed(DownloadTaskBundle bundle) {
        // Reports the error whenever the book id or the first chapter id matches.
        if (bundle.bookId == chapter.mBookId
                || bundle.getFirstChapterId() == chapter.mChapterId) {
            playerController.notifyMediaError(chapter.mBookId, chapter.mChapterId, bundle.error);
        }
    }


    /**
     * Defers playChapter for the callback's chapter so it runs through the controller's handler.
     */
    static class ChapterPlayRunnable implements Runnable {
        final ChapterFeeCallback callback;

        ChapterPlayRunnable(ChapterFeeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.playerController.playChapter(callback.chapter.mBookId, callback.chapter.mChapterId);
        }
    }
}
