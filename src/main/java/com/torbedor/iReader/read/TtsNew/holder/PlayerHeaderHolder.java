/*
 * Builds the header of the text-to-speech player page and runs the patch ad shown inside it.
 * Binding a VoicePlay bean fills PlayerHeadWrapperLayout, loads the book cover, blurs it on a
 * background task and passes it to TtsPlayerPresenter, while header clicks open book detail, VIP,
 * unlock or shelf actions. The ad cycle runs loadAd or onResume, then requestAd, which asks the
 * presenter to load. renderPatchAd passes the RENDER_PLAYERPATCH_AD key back to the presenter, and
 * when that key arrives as a bind payload, refreshAdState binds the ad view. Countdowns and
 * delayed close messages then end the ad, and playCloseAnimation hides it and queues the next
 * request after the presenter's interval. Timing lives in the holder's flags and in three message
 * codes on a main-looper AdHandler, which destroy clears and which stops acting once the holder is
 * marked destroyed.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayerHeadWrapperLayout;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.ui.Fetcher.GoldRewardFetcher;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlayerHeaderHolder extends BaseHolder<PlayerHeadWrapperLayout> implements View.OnClickListener {
   /**
    * Main-looper handler for the three delayed ad messages: the countdown trigger, the request,
    * and the automatic close.
    */
   private final Handler handler;
   /**
    * Non-null only while a five-second close countdown is running; onFinish clears it so a later
    * ad can start a new one.
    */
   private CountDownTimer countDownTimer;
   private TTSPlayPage.VoicePlay voicePlay;
   /**
    * The last cover blur started; clearData cancels it through cancelBlurTask.
    */
   private BlurTask blurTask;
   /**
    * Set on the main thread by BlurTask; while it holds an unrecycled bitmap, loadCoverBlur does
    * not start another blur, and cancelBlurTask drops it so the next cover load blurs again.
    */
   private Bitmap blurredBitmap;
   private TtsPlayerPresenter playerPresenter;
   /**
    * Reset to false by requestAd before each load; bindAdView sets it after the first setup, so
    * listeners and countdown logic are configured once per loaded ad.
    */
   private boolean adShown;
   private boolean adRequested;
   private IAdView adView;
   private String adSource;
   private boolean isAdSupported;
   /**
    * True from countDownTimer.start until onFinish, and reset by requestAd; while true, close taps
    * on an ad with a countdown are ignored.
    */
   private boolean countingDown = false;// 防重复启动
   /**
    * Copied from the presenter's isPatchAdVideoPlaying in refreshAdState; selects the video
    * branches of bindAdView, the countdown and the video callbacks.
    */
   private boolean isVideoAd = false;
   /**
    * Copied from the presenter's isPatchAdCountingDown and passed to bindAdView as hasCountDown.
    */
   private boolean hasImageAd = false;
   /**
    * Set when the ad video reports it started, and cleared on completion; a started video
    * suppresses the delayed countdown trigger.
    */
   private boolean videoStarted = false;
   /**
    * Lets onVideoStart act once per bound ad; bindAdView clears it for each new ad.
    */
   private boolean adStarted = false;
   /**
    * Cleared by resetAdFlag in destroy, so a later bind can load again.
    */
   private boolean adInitialized = false;  // 只初始化一次
   /**
    * Once true, AdHandler ignores messages and the animation and request paths return early.
    */
   private boolean destroyed = false;

   /**
    * Milliseconds between now and the stored close timestamp, as measured by loadAd.
    */
   private long timeSinceClose = 0L;
   private boolean hasAd  ;

   /**
    * Ad layout key from getPatchAdInfo; view.isMidDraw(orientation) picks the mid-draw layout,
    * which has no countdown, and an empty value blocks binding.
    */
   private String orientation;
   /**
    * Created on the first rewarded video and then reused.
    */
   private GoldRewardFetcher patchFetcher;
   private static final int AD_COUNTDOWN_MS = 15000;
   private static final int AD_DELAY_MS = 10000;
   private static final int AD_REPEAT_LIMIT = 5;
   private static final int AD_INTERVAL_DEFAULT_MS = 5000;
   /**
    * Computed once when the class loads, from the application context; it and patchHeightPx are
    * the decode size requested for the cover image.
    */
   private static final int patchWidthPx = dpToPx(PluginRely.getAppContext(), 136.67f);
   private static final int patchHeightPx = dpToPx(PluginRely.getAppContext(), 182.0f);

   private static final String AD_LOG_TAG = "tts_ad_贴片";

   /**
    * The holder creates its own layout, and the handler keeps only a weak reference to this
    * holder.
    */
   public PlayerHeaderHolder(Context context, BasePresenter presenter) {
      super(new PlayerHeadWrapperLayout(context), presenter);
      handler = new AdHandler(this);
   }

   /**
    * Full bind: fills the header from the bean, then, on the first bind with an attached
    * presenter, starts the ad cycle; the presenter is cast to TtsPlayerPresenter at that point.
    */
   @Override
   public void bindHolder(HolderBean holderBean, int i) {
      super.bindHolder(holderBean, i);

      if (holderBean instanceof TTSPlayPage.VoicePlay) {
         this.voicePlay = (TTSPlayPage.VoicePlay) holderBean;
         view.updateVoicePlay(voicePlay);
         // 点击-头部
         view.setHeaderClickListener(this);
         // The cover is loaded on every full bind, but a new blur only starts when no blurred
         // bitmap is held.
         loadCoverBlur(voicePlay.bookCoverUrl);
      }

      if (presenter != null && presenter.isViewAttached()) {
         playerPresenter = (TtsPlayerPresenter) presenter;
         initAdOnce();
      }
   }

   /**
    * Partial bind: each payload is applied in list order, and a null bean or a null or empty list
    * changes nothing; unlike the full bind, no ad setup happens here.
    */
   @Override
   public void bindHolder(HolderBean holderBean, int i, List<Object> payloads) {
      TTSPlayPage.VoicePlay play = (TTSPlayPage.VoicePlay) holderBean;
      if (play == null) {
         return;
      }
      if (payloads != null && !payloads.isEmpty()) {
         Object first = payloads.get(0);
         if (payloads.size() > 1) {
            for (Object payload : payloads) {
               handlePayload(play, payload);
            }
         } else {
            handlePayload(play, first);
         }
      }
   }

   /**
    * Dispatches string payload keys to targeted header updates; the key that loads a rendered ad
    * into the header is RENDER_PLAYERPATCH_AD.
    */
   private void handlePayload(TTSPlayPage.VoicePlay play, Object payload) {
      if (payload instanceof String) {
         LOG.E("时长解锁：", "bindHolder 局部刷新 " + payload);
         if ("updatePlayerChapter".equals(payload)) {
            view.setHeaderTitle(play.chapterName);
         } else if (!"payload_update_unlock_time_show".equals(payload) && !"payload_update_unlock_time_on_finish".equals(payload)) {
            if ("RENDER_PLAYERPATCH_AD".equals(payload)) {
               refreshAdState();
            } else if ("updatePlayerTimer".equals(String.valueOf(payload))) {
               // Timer text is the remaining free time formatted by TtsUtils.formatHms, shown
               // together with the timer and unlock flags.
               view.updateHeaderState(play.isShowTimer, TtsUtils.formatHms(play.remainFreeTime).toString(), play.canUnlock);
            } else if ("updatePlayerAdd2Shelf".equals(payload)) {
               updateShelfState(play);
            }
         }
      } else {
         boolean isList = payload instanceof ArrayList;
      }
   }

   /**
    * Rebinds the whole bean to the layout so the shelf button reflects the play state.
    */
   public void updateShelfState(TTSPlayPage.VoicePlay play) {
      view.bindVoicePlay(play);
   }

   public void refreshHeaderView() {
      view.updateNewHeaderVisibility();
   }

   /**
    * Guards loadAd so repeated full binds do not restart the ad cycle; destroy clears the flag.
    */
   private void initAdOnce() {
      if (adInitialized) {
         return;
      }
      adInitialized = true;
      loadAd();
   }

   /**
    * Marks the holder destroyed before removing messages so that any callback already posted does
    * nothing; only a video ad that has started playing is hidden right away.
    */
   public void destroy() {
      resetAdFlag();
      setDestroyed(true);
      if (isVideoAd && videoStarted) {
         hideAdView();
      }
      removeAllAdMessages();
   }

   /**
    * Decides when the next patch ad is requested. If patch ads are disabled it only marks the ad
    * as needed. If they are enabled but not ready, it retries after the presenter's interval in
    * seconds. A force flag requests at once. Otherwise it compares the time since the last close
    * with the interval: with an interval of 30 s, a close 12 000 ms ago posts a request after 18
    * 000 ms, and a close 40 000 ms ago requests now.
    */
   public void loadAd() {
      if (playerPresenter != null) {
         if (!playerPresenter.isPatchAdEnabled()) {
            playerPresenter.setPatchAdNeeded(true);
            return;
         }

         if (!playerPresenter.isPatchAdReady()) {
            playerPresenter.setPatchAdNeeded(false);
            playerPresenter.setPatchAdShowing(true);
            playerPresenter.setPatchAdShowing(false);
            // The interval comes in seconds; zero or less means no retry is posted.
            int adInterval = playerPresenter.getPatchAdState();
            if (adInterval > 0) {
               postAdRequest(adInterval * 1000L);
            }
            return;
         }
      }

      if (playerPresenter != null && playerPresenter.isForceAdFlag()) {
         if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad_贴片", "bindHolder  " + "当前是冷启动" + "  :  " + "立即请求广告");
         }
         requestAdIfReady();
      } else {
         int adInterval = playerPresenter.getPatchAdState();
         // Stored close timestamp in milliseconds, read as 0 when none is stored, which sends the
         // flow to an immediate request.
         long lastClose = SPHelperTemp.getInstance().getLong("PLAYERPATCH_CLOSE_AD_TIME", 0L);
         if (PluginRely.isDebuggable()) {
            LOG.D("tts_ad_贴片", "bindHolder  " + "获取策略中广告间隔时间" + "  :  " + adInterval + " " + "上次关闭广告的时间戳" + " : " + lastClose);
         }
         if (adInterval > 0 && lastClose > 0L) {
            timeSinceClose = System.currentTimeMillis() - lastClose;

            if (PluginRely.isDebuggable()) {
               LOG.D("tts_ad_贴片", "判断是否需要延时 ？ >>>>>>>>>> \n" + "时间差" + "  :  " + timeSinceClose + '\n' + "需要时间间隔" + " : " + (adInterval * 1000L) + '\n' + "是否请求广告" + "  : " + (!(timeSinceClose <= adInterval * 1000L)));
            }

            // The comparison is strict: elapsed time exactly equal to the interval takes the delay
            // branch with a delay of 0.
            if (timeSinceClose > adInterval * 1000L) {
               requestAdIfReady();
            } else {
               if (PluginRely.isDebuggable()) {
                  LOG.D("tts_ad_贴片", "需要延时请求时间" + "  :  " + (adInterval * 1000L - timeSinceClose));
               }
               postAdRequest(adInterval * 1000L - timeSinceClose);
            }
         } else {
            requestAdIfReady();
         }
      }

   }

   /**
    * Requests only while the page is attached, patch ads are enabled, the user has not closed them
    * and the holder is alive; any pending request message is dropped first so the ad is not
    * requested twice.
    */
   private void requestAdIfReady() {
      if (playerPresenter != null && playerPresenter.isViewAttached() && playerPresenter.isPatchAdEnabled() && !playerPresenter.isPatchAdClosed() && !isDestroyed()) {
         cancelRequestAd();
         requestAd();
      }

   }

   private void cancelRequestAd() {
      removeMessage(286331154);
   }

   /**
    * Replaces any pending request, so at most one is queued; Handler treats a negative delay as
    * zero, so an overdue request is delivered at once.
    */
   private void postAdRequest(long delayMs) {
      cancelRequestAd();
      sendDelayedMessage(286331154, delayMs);
   }

   private void sendDelayedMessage(int what, long delayMs) {
      handler.sendEmptyMessageDelayed(what, delayMs);
   }

   private void sendMessage(int what) {
      sendDelayedMessage(what, 0L);
   }

   /**
    * Removes only the given code; other pending ad messages stay queued.
    */
   private void removeMessage(int what) {
      if (handler.hasMessages(what)) {
         handler.removeMessages(what);
      }

   }

   /**
    * Clears the close, countdown-trigger and request messages together, which destroy relies on.
    */
   private void removeAllAdMessages() {
      if (handler != null) {
         handler.removeMessages(286331155);
         handler.removeMessages(286331153);
         handler.removeMessages(286331154);
      }

   }

   /**
    * Replaces any pending automatic close, so only the latest close delay applies.
    */
   private void scheduleCloseAd(long delayMs) {
      removeMessage(286331155);
      sendDelayedMessage(286331155, delayMs);
   }

   /**
    * Starts the five-second close countdown, but only while an ad is showing in the patch layout,
    * the page is attached, the holder is alive and no countdown is running. Mid-draw ads never
    * count down.
    */
   private void startCountDown() {
      if (isAdReady()) {
         if (view.isMidDraw(orientation)) {
            LOG.W(AD_LOG_TAG, "贴片 中插不需要倒计时关闭");
         } else {
            if (playerPresenter != null && playerPresenter.isViewAttached() && !this.isDestroyed()) {
               if (this.countDownTimer == null && !this.countingDown) {
                  this.view.getAdTipLayout().setVisibility(View.VISIBLE);
                  this.countDownTimer = new CountDownTimer(5000L, 500L) {
                     @Override
                     @SuppressLint("SetTextI18n")
                     public void onTick(long millisUntilFinished) {
                        // Rounds the remaining time up to whole seconds: 4 600 ms shows 5s, and
                        // 300 ms shows 1s.
                        int seconds = (int) Math.ceil((float) millisUntilFinished / 1000.0F);
                        updateCountText(seconds + "s");
                     }

                     // A video ad whose video still has not started is closed at once; an image ad
                     // stays up with its close label and is closed by a queued message 10 s later.
                     @Override
                     public void onFinish() {
                        updateCountText("关闭");
                        if (isVideoAd) {
                           if (isVideoAd && hasImageAd && !videoStarted && countingDown) {
                              if (PluginRely.isDebuggable()) {
                                 LOG.D("tts_ad_贴片", "视频广告，倒计时结束，视频仍然没有开始，结束关闭广告");
                              }
                              closeAdView();
                           }
                        } else {
                           if (PluginRely.isDebuggable()) {
                              LOG.D("tts_ad_贴片", "图文广告倒计时结束，关闭广告");
                           }
                           scheduleCloseAd(10000L);
                        }

                        // Clearing both makes the next startCountDown create a fresh timer.
                        countingDown = false;
                        countDownTimer = null;
                     }
                  };
                  countingDown = true;
                  countDownTimer.start();
               }
            }
         }
      }

   }

   /**
    * Converts the presenter's interval from seconds to milliseconds, so 30 becomes 30 000; it
    * needs a non-null playerPresenter.
    */
   private long getAdIntervalMillis() {
      return playerPresenter.getPatchAdState() * 1000L;
   }

   private void resetAdFlag() {
      adInitialized = false;
   }

   /**
    * In the VIP-close layout, the close label swaps the text for the close icon and any other text
    * swaps it back; other layouts just set the text.
    */
   private void updateCountText(String text) {
      if (view != null && view.getCountdownText() != null) {
         if (view.isVipClose()) {
            if ("关闭".equals(text)) {
               view.getCountdownText().setVisibility(View.GONE);
               view.getCountdownIcon().setVisibility(View.VISIBLE);
            } else {
               view.getCountdownText().setVisibility(View.VISIBLE);
               view.getCountdownIcon().setVisibility(View.INVISIBLE);
               view.getCountdownText().setText(text);
            }
         } else {
            view.getCountdownText().setText(text);
         }

      }
   }

   /**
    * On resume, re-triggers the countdown immediately for a video ad with a countdown whose video
    * has not started and whose countdown is not running; the old trigger is removed first so only
    * one fires.
    */
   private void resumeAdTimer() {
      if (isVideoAd && hasImageAd && !videoStarted && !countingDown) {
         removeMessage(286331153);
         sendMessage(286331153);
      }
   }

   /**
    * Wires the close tip, the rewarded-video button and the member button for the current ad;
    * bindAdView calls this once per loaded ad.
    */
   private void setClickListeners() {
      if (view.getAdTipLayout() != null) {
         view.getAdTipLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View clicked) {
               // With no ad showing, a tap is only tracked.
               if (!isAdReady()) {
                  SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
               } else {
                  // While the countdown runs, the close tip ignores taps.
                  if (hasImageAd && countingDown) {
                     SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
                  } else {
                     if (playerPresenter != null && playerPresenter.isViewAttached()) {
                        // Close path: resets the presenter's ad state, reports the close, animates
                        // the ad out, and in the patch layout opens the VIP page when the close
                        // action value is bt1.
                        playerPresenter.resetPatchAd();
                     }

                     PlayerHeaderHolder.reportCloseAd();
                     playCloseAnimation();
                     if (!view.isMidDraw(orientation) && view != null) {
                        String vipSrc = ((PlayerHeadWrapperLayout) view).getCloseActionValue();
                        if ("bt1".equals(vipSrc)) {
                           openVipPage("vip_tts_ad_close");
                        }
                     }

                     SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
                  }

               }
            }
         });
      }
      if (this.view.getVideoAdText() != null) {
         this.view.getVideoAdText().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View clicked) {
               trackClick("激励视频按钮");
               if (!isAdReady()) {
                  SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
               } else {
                  playRewardVideo();
                  SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
               }

            }
         }
         );
         // The member button listener is attached only inside the branch where the video button
         // exists.
         TextView vipAdTv = this.view.getVipAdText();
         if (vipAdTv != null) {
            vipAdTv.setOnClickListener(new View.OnClickListener() {
               @Override
               @SensorsDataInstrumented
               public void onClick(View clicked) {
                  trackClick("会员按钮");
                  if (view != null) {
                     // The close-action value picks which VIP source tag is sent.
                     if (ABTestUtil.isCloseAndVipAllShow(((PlayerHeadWrapperLayout) view).getCloseActionValue())) {
                        openVipPage("vip_tts_ad_adfree");
                     } else {
                        openVipPage("vip_tts_ad");
                     }
                  }

                  SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
               }
            }
            );
         }

      }
   }

   /**
    * Grows the ad container from zero to full size on both axes while fading the header image out,
    * over 200 ms.
    */
   private void showAdAnimation(String adOrientation) {
      if (playerPresenter != null && playerPresenter.isViewAttached() && !isDestroyed()) {
         ((View) adView).setVisibility(View.VISIBLE);
         view.getMidDrawContainer().setVisibility(View.VISIBLE);
         ObjectAnimator scaleY = ObjectAnimator.ofFloat(view.getMidDrawContainer(), "scaleY", new float[]{0.0F, 1.0F});
         ObjectAnimator scaleX = ObjectAnimator.ofFloat(view.getMidDrawContainer(), "scaleX", new float[]{0.0F, 1.0F});
         ObjectAnimator alpha = ObjectAnimator.ofFloat(view.getNewHeaderImage(), "alpha", new float[]{1.0F, 0.0F});
         AnimatorSet set = new AnimatorSet();
         LOG.D("zjj_click", "startShowAdAnim orientation:" + adOrientation);
         set.playTogether(new Animator[]{scaleY, scaleX, alpha});
         scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
         scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
         set.setDuration(200L);
         set.start();
      }
   }

   /**
    * Plays a rewarded video when one is available, else shows a toast. On a reward, it closes the
    * current ad through showAdView and requests the reward with the returned setting id; a null
    * result counts as no reward.
    */
   private void playRewardVideo() {
      if (VideoAdHelper.isVideoAvailable("VIDEOFREE", "VIDEOFREE", 10)) {
         VideoAdHelper.playVideo("VIDEOFREE", "VIDEOFREE", "VIDEOTTSPLAYPAGE", 100, new Callback() {
            @Override
            public void onReply(Bundle result, Object... args) {
               boolean rewarded = result != null && result.getBoolean("reward_video_result");
               boolean again = result != null && result.getBoolean("param_reward_again");
               String settingId = result == null ? "" : result.getString("param_video_setting_id");
               if (rewarded) {
                  PlayerHeaderHolder.this.showAdView();
                  if (patchFetcher == null) {
                     patchFetcher = new GoldRewardFetcher();
                  }

                  patchFetcher.requestReward(settingId, "VIDEOFREE", again, null);
               }

            }
         });
      } else {
         APP.showToast("暂无视频可播放，请稍后重试");
      }

   }

   /**
    * Registers video callbacks on the presenter, replacing any earlier listener. Start and
    * completion only act in the patch layout, and close only acts in the mid-draw layout.
    */
   private void registerAdCallback() {
      playerPresenter.setAdVideoListener(new TtsPlayerPresenter.AdVideoListener() {
         @Override
         public void onVideoStart() {
            if (!view.isMidDraw(orientation)) {
               // The adStarted check makes only the first start report count: it cancels the
               // delayed trigger, marks the video started, and starts the countdown if the ad has
               // one.
               if (isVideoAd && !adStarted) {
                  removeMessage(286331153);
                  videoStarted = true;
                  if (hasImageAd && !countingDown) {
                     startCountDown();
                  }

                  adStarted = true;
               }

            }
         }

         @Override
         public void onVideoCompleted() {
            if (isVideoAd && !view.isMidDraw(orientation)) {
               videoStarted = false;
               // Clearing videoStarted before closing keeps a later ad from inheriting the started
               // state.
               closeAdView();
            }
         }

         @Override
         public void onAdClose() {
            if (view.isMidDraw(orientation)) {
               closeAdView();
            }
         }
      });
   }

   /**
    * Drops the pending automatic close, then resets the ad and runs the close animation on the UI
    * thread; after destroy it does nothing.
    */
   private void closeAdView() {
      removeMessage(286331155);
      if (!isDestroyed()) {
         PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if (playerPresenter != null && playerPresenter.isViewAttached()) {
                  playerPresenter.resetPatchAd();
               }

               playCloseAnimation();
            }
         });
      }
   }

   /**
    * The 0.5 rounds to the nearest pixel: 136.67 dp at density 2.0 is 273.34 + 0.5, which becomes
    * 273.
    */
   public static int dpToPx(Context context, float dp) {
      return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5F);
   }

   /**
    * Loads the cover at patch size as RGB_565. On a valid, unrecycled bitmap with the page
    * attached, it sets the corner images and, on API 21 or later, blurs a copy when none is held.
    * Load errors leave the header unchanged.
    */
   private void loadCoverBlur(String coverUrl) {
      PluginRely.loadImage(coverUrl, new ZyImageLoaderListener() {
         @Override
         public void onResponse(Bitmap bitmap, String url, boolean fromCache) {
            if (presenter != null && presenter.isViewAttached() && view != null && bitmap != null && !bitmap.isRecycled()) {
               view.setCornerBitmaps(bitmap);
               if (Build.VERSION.SDK_INT >= 21 && BM.isRecycle(blurredBitmap)) {
                  blurTask = new BlurTask((TtsPlayerPresenter) presenter, PlayerHeaderHolder.this);
                  blurTask.execute(new Bitmap[]{bitmap});
               }

            }
         }

         @Override
         public void onError(Exception e, String url, Drawable drawable) {
         }
      }, patchWidthPx, patchHeightPx, Bitmap.Config.RGB_565);
   }

   /**
    * Closes the current ad and has the page view refresh its header status; it runs after a
    * rewarded video pays out.
    */
   private void showAdView() {
      if (playerPresenter != null && playerPresenter.getView() != null) {
         closeAdView();
         playerPresenter.getView().refreshHeaderStatus();
      }

   }

   /**
    * Tears the ad down without animation: it cancels the automatic close, hides the ad and the
    * tip, removes the mid-draw view and marks the ad as not showing.
    */
   public void hideAdView() {
      removeMessage(286331155);
      if (adView instanceof View) {
         ((View) adView).setVisibility(View.GONE);
      }

      if (view != null) {
         View tipLayout = view.getAdTipLayout();
         if (tipLayout != null) {
            tipLayout.setVisibility(View.INVISIBLE);
         }

         view.removeMidDrawView();
      }

      if (playerPresenter != null) {
         playerPresenter.setPatchAdShowing(false);
      }

      setAdVisible(false);
   }

   /**
    * Without network, or inside the no-ad period, it retries after the interval. Otherwise it
    * resets the per-ad flags and loads: a failure retries only if the presenter still needs an ad,
    * and a success hands off to renderPatchAd.
    */
   private void requestAd() {
      if (!NetTypeUtil.isNetworkAvailable()) {
         postAdRequest(getAdIntervalMillis());
      } else if (AdUtil.isInNoAdTime()) {
         postAdRequest(getAdIntervalMillis());
      } else {
         adShown = false;
         countingDown = false;
         playerPresenter.resumePatchAd();
         playerPresenter.loadPatchAd(new TtsPlayerPresenter.PatchAdCallback() {
            @Override
            public void onFailed() {
               if (playerPresenter != null && playerPresenter.isViewAttached() && playerPresenter.isPatchAdNeeded()) {

                  postAdRequest(getAdIntervalMillis());
               }
            }

            @Override
            public void onLoaded() {
               renderPatchAd();
            }
         });
      }
   }

   /**
    * Passes the render key to the presenter rather than binding directly; binding happens when
    * that key comes back through handlePayload.
    */
   private void renderPatchAd() {
      if (playerPresenter != null && playerPresenter.isViewAttached()) {
         playerPresenter.onAdPlaybackStarted(0, "RENDER_PLAYERPATCH_AD");
      }

   }

   /**
    * Attaches the loaded ad and animates it in, then, on its first setup, picks the close
    * behavior. The mid-draw layout shows the tip only. An image ad with a countdown starts it. An
    * image ad without one shows the close label and closes itself after 15 s. A video ad with a
    * countdown triggers it after 10 s unless the video has started. A video ad without one shows
    * the tip only.
    */
   private void bindAdView(IAdView patchAdView, String adOrientation, boolean hasCountDown, boolean videoAd, boolean adSupported) {
      adStarted = false;
      setAdVisible(true);
      view.setAdView(patchAdView);
      view.setPlayerTitle(adSource);
      view.addMidDrawAd((View) patchAdView, adOrientation, hasCountDown, adSupported);
      playerPresenter.setPatchAdShowing(true);
      // Uses the field, which refreshAdState has just set to the same value as adOrientation.
      showAdAnimation(orientation);
      if (!adShown) {
         registerViewForInteraction();
         setClickListeners();
         if (!view.isMidDraw(adOrientation)) {
            view.getNewHeaderImage().setAlpha(0.0F);
            if (!videoAd) {
               if (hasCountDown) {
                  if (PluginRely.isDebuggable()) {
                     LOG.D("tts_ad_贴片", "图文广告，有倒计时逻辑，开始倒计时");
                  }

                  startCountDown();
               } else {
                  if (PluginRely.isDebuggable()) {
                     LOG.D("tts_ad_贴片", "图文广告，无倒计时逻辑，开始倒计时自动关闭");
                  }

                  view.getAdTipLayout().setVisibility(View.VISIBLE);
                  updateCountText("关闭");
                  scheduleCloseAd(15000L);
               }
            } else if (hasCountDown) {
               playerPresenter.setAdPlayingFlag(true);
               sendDelayedMessage(286331153, 10000L);
            } else {
               view.getAdTipLayout().setVisibility(View.VISIBLE);
            }
         } else {
            view.getNewHeaderImage().setAlpha(0.0F);
            view.getAdTipLayout().setVisibility(View.VISIBLE);
         }

         adShown = true;
      }

   }

   /**
    * Sends the register-for-interaction command to the ad view 400 ms after binding; adView is
    * read when the runnable runs, not when it is posted.
    */
   private void registerViewForInteraction() {
      if (handler != null) {
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (PluginRely.isDebuggable()) {
                  LOG.D("tts_ad_贴片", "PlayerHeaderHolder COMMAND_REGISTER_VIEW_FOR_INTERACTION");
               }

               Bundle bundle = new Bundle();
               bundle.putString("transact_command", "register_view_for_interaction");
               adView.transact(bundle, null);
            }
         }, 400L);
      }
   }

   /**
    * Copies the presenter's current ad state into the fields, then binds only if no ad is showing,
    * the ad view has no parent, the ad is ready and the orientation is set. The parent check keeps
    * one view from being added twice.
    */
   public void refreshAdState() {
      adView = playerPresenter.getPatchAdView();
      hasAd = playerPresenter.isPatchAdReadyToShow();
      orientation = playerPresenter.getPatchAdInfo();
      hasImageAd = playerPresenter.isPatchAdCountingDown();
      isVideoAd = playerPresenter.isPatchAdVideoPlaying();
      isAdSupported = playerPresenter.isVideoFreeAvailable();
      adSource = playerPresenter.getPatchAdSource();
      if (!playerPresenter.isPatchAdShowing() && adView != null && ((View) adView).getParent() == null && hasAd && !TextUtils.isEmpty(orientation)) {
         registerAdCallback();
         bindAdView(adView, orientation, hasImageAd, isVideoAd, isAdSupported);
      }
   }

   /**
    * Shrinks the ad container and fades the header image back in over 400 ms, which the set
    * applies to every child. The height animator starts after 200 ms and runs from the larger of
    * the two container heights down to the header height: 600 px and 300 px animate 600 to 300.
    */
   public void playCloseAnimation() {
      if (playerPresenter == null || !playerPresenter.isViewAttached() || isDestroyed()) {
         return;
      }
      ObjectAnimator scaleY = ObjectAnimator.ofFloat(view.getMidDrawContainer(), "scaleY", 1.0f, 0.0f);
      ObjectAnimator scaleX = ObjectAnimator.ofFloat(view.getMidDrawContainer(), "scaleX", 1.0f, 0.0f);
      ObjectAnimator alpha = ObjectAnimator.ofFloat(view.getNewHeaderImage(), "alpha", 0.0f, 1.0f);
      ValueAnimator layoutHeightAnimator = ValueAnimator.ofInt(Math.max(view.getMidDrawContainer().getMeasuredHeight(), view.getHeaderContainer().getMeasuredHeight()), view.getHeaderContainer().getMeasuredHeight());

      AnimatorSet animatorSet = new AnimatorSet();
      LOG.D("zjj_click", "startCloseAnim orientation:" + orientation);
      animatorSet.playTogether(scaleY, scaleX, alpha,layoutHeightAnimator);
      layoutHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator animation) {
            // Sets the layout height on each frame, so the page below follows the shrink.
            int value = (Integer) animation.getAnimatedValue();
            view.getLayoutParams().height = value;
            view.requestLayout();
         }
      });

      layoutHeightAnimator.setStartDelay(200);
      scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
      scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
      layoutHeightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      animatorSet.addListener(new Animator.AnimatorListener() {
         @Override
         public void onAnimationStart(Animator animation) {
         }

         // After the animation, it resets the countdown text, hides the ad, queues the next
         // request after the interval and restores WRAP_CONTENT so the header sizes normally
         // again.
         @Override
         public void onAnimationEnd(Animator animation) {
            updateCountText("5 s");
            hideAdView();
            postAdRequest(getAdIntervalMillis());
            if (view.getLayoutParams() != null) {
               view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
               view.requestLayout();
            }
            if (ABTestUtil.showTTSNewHeader() && view.isNewHeaderVisible() && view != null) {
               ((PlayerHeadWrapperLayout) view).updateNewHeaderVisibility();
            }
         }

         @Override
         public void onAnimationCancel(Animator animation) {
         }

         @Override
         public void onAnimationRepeat(Animator animation) {
         }
      });
      animatorSet.setDuration(400);
      animatorSet.start();
   }

   /**
    * Forwards a resume to the ad view for the player patch position, only when the network is
    * available.
    */
   public void sendResumeCommand() {
      if (NetTypeUtil.isNetworkAvailable()) {
         if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_RESUME");
            bundle.putString("position", "PLAYERPATCH");
            adView.transact(bundle, null);
         }
      }

   }

   /**
    * Forwards a pause to the ad view for the player patch position; unlike resume, no network
    * check is made.
    */
   public void sendPauseCommand() {
      if (adView != null) {
         Bundle bundle = new Bundle();
         bundle.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_PAUSE");
         bundle.putString("position", "PLAYERPATCH");
         adView.transact(bundle, null);
      }

   }

   /**
    * Sends the close report through the ad proxy and returns its reply, or null when no proxy can
    * be created.
    */
   public static Bundle reportCloseAd() {
      Object proxy = ProxyFactory.createProxy(AdProxy.class);
      if (proxy != null) {
         Bundle extras = new Bundle();
         extras.putString("transact_command", "click_tts_patch_close_report");
         return ((Proxy) proxy).transact(extras, null);
      } else {
         return null;
      }
   }

   /**
    * Holds the holder weakly so queued messages do not keep it alive, and drops messages once the
    * holder is gone or destroyed.
    */
   private static class AdHandler extends Handler {
      private WeakReference<PlayerHeaderHolder> holderRef;

      public AdHandler(PlayerHeaderHolder holder) {
         super(Looper.getMainLooper());
         holderRef = new WeakReference<>(holder);
      }

      @Override
      public void handleMessage(Message message) {
         super.handleMessage(message);
         if (holderRef == null) {
            return;
         }

         PlayerHeaderHolder holder = holderRef.get();
         if (holder == null) {
            return;
         }
         if (holder.isDestroyed()) {
            return;
         }

         switch (message.what) {
            // Countdown trigger: skipped when the ad video has already started, since onVideoStart
            // starts the countdown itself.
            case 286331153:
               if (!holder.videoStarted) {
                  holder.startCountDown();
               }
               break;
            case 286331154:
               if (PluginRely.isDebuggable()) {
                  LOG.D("tts_ad_贴片", "停留在听书页面时间满足间隔时间，开始请求广告");
               }
               // Interval elapsed: requestAdIfReady rechecks every condition before loading.
               holder.requestAdIfReady();
               break;
            case 286331155:
               if (PluginRely.isDebuggable()) {
                  LOG.D("tts_ad_贴片", "图片没有倒计时显示，但是倒计时结束 关闭广告");
               }

               // Automatic close for image ads, queued by scheduleCloseAd.
               holder.closeAdView();
               break;
         }

      }
   }

   /**
    * Header click dispatch, checked in order: book-detail views first, then unlock, add to shelf,
    * play, and the VIP title or close. Detached pages and quick repeat taps are only tracked.
    */
   @Override
   @SensorsDataInstrumented
   public void onClick(View v) {
      if (presenter == null || !presenter.isViewAttached()) {
         SensorsDataAutoTrackHelper.trackViewOnClick(v);
         return;
      }
      if (Util.inQuickClick()) {
         SensorsDataAutoTrackHelper.trackViewOnClick(v);
         return;
      }

      if (!Util.isEmpty(((PlayerHeadWrapperLayout) view).getNewHeaderTextViews())
              && ((PlayerHeadWrapperLayout) view).getNewHeaderTextViews().contains(v)
              || !Util.isEmpty(((PlayerHeadWrapperLayout) view).getVipTextViews())
              && ((PlayerHeadWrapperLayout) view).getVipTextViews().contains(v)
              || !Util.isEmpty(((PlayerHeadWrapperLayout) view).getCornerViews())
              && ((PlayerHeadWrapperLayout) view).getCornerViews().contains(v)) {
         openBookDetail();
      } else if (view.getUnlockTextView() != null && v == view.getUnlockTextView() && presenter instanceof TtsPlayerPresenter) {
         // 点击解锁
         ((TtsPlayerPresenter) presenter).openSourceFromBrowser();
      } else if (!Util.isEmpty(((PlayerHeadWrapperLayout) view).getHeaderTextViews()) && ((PlayerHeadWrapperLayout) view).getHeaderTextViews().contains(v)) {
         // 点击加入书架
         ((TtsPlayerPresenter) presenter).notifyBookShelfState(true);
      } else if (view.getNewHeaderView() != null && v == view.getNewHeaderView() && presenter instanceof TtsPlayerPresenter) {
         playChapter(view.getNewHeaderHeight());
      } else if (view.getNewHeaderTitleView() != null && v == view.getNewHeaderTitleView()
              || view.getNewHeaderCloseView() != null && v == view.getNewHeaderCloseView()) {
         // 跳转到vip页面
         openVipPage("vip_tts");
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
   }

   /**
    * Records the click; when isTimerShown is false for the remaining free time it shows a toast
    * with the remaining hours, otherwise it forwards the index to the page view's
    * onWatchVideoClick.
    */
   public void playChapter(int index) {
      if (presenter instanceof TtsPlayerPresenter) {
         TtsPlayerPresenter playPresenter = (TtsPlayerPresenter) presenter;
         if (!playPresenter.isViewAttached()) {
            return;
         }
         playPresenter.trackUnlockTime("click_Item");
         long remain = playPresenter.getRemainFreeTime();
         boolean canPlay = playPresenter.isTimerShown(remain);
         if (!canPlay) {
            APP.showToast("还可听" + TtsUtils.formatHours(playPresenter.getRemainFreeTime()) + "小时，快去听书吧～～");
         } else {
            playPresenter.getView().onWatchVideoClick(true, index);
         }
      }
   }

   /**
    * Opens the book detail plugin page with the bound book id as a string; nothing happens before
    * a VoicePlay is bound or while the presenter has no view.
    */
   private void openBookDetail() {
      if (presenter != null) {
         if (voicePlay != null && presenter instanceof TtsPlayerPresenter && ((TtsPlayerPresenter) presenter).getView() != null) {
            ((TtsPlayerPresenter) presenter).trackPlayButtonClick("书籍详情");
            // 跳转到书籍详情
            Bundle bundle = new Bundle();
            bundle.putString("bookid", String.valueOf(voicePlay.bookId));
            bundle.putString("previous_page", "TTS播放页");
            DynamicPluginLauncher.startPage(((TtsPlayerPresenter) presenter).getView().getActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
         }
      }
   }

   public void setDestroyed(boolean destroyed) {
      this.destroyed = destroyed;
   }

   public boolean isDestroyed() {
      return destroyed;
   }

   /**
    * Ready here means the presenter reports a patch ad as showing on an attached page.
    */
   public boolean isAdReady() {
      return playerPresenter != null && playerPresenter.isViewAttached() && playerPresenter.isPatchAdShowing();
   }

   public void setAdVisible(boolean visible) {
      if (playerPresenter != null && playerPresenter.isViewAttached()) {
         playerPresenter.setPatchAdShowing(visible);
      }

   }

   /**
    * If an ad is showing, it resumes it and re-triggers its countdown. Otherwise, when patch ads
    * are enabled and the resume is not a quick one, scene 2 rules decide between fetching now and
    * waiting a full interval. In the remaining cases it waits the rest of the interval: with 30 s
    * configured and a close 20 s ago it waits 10 000 ms, and with a close 45 s ago the delay is
    * negative and the request is delivered at once.
    */
   public void onResume() {
      if (PluginRely.isDebuggable()) {
         LOG.D("tts_ad_贴片", "PlayerHeaderHolder 执行resume 方法 》》》》》》》》");
      }

      if (isAdReady()) {
         sendResumeCommand();
         resumeAdTimer();
      } else {
         if (playerPresenter != null && playerPresenter.isViewAttached() && playerPresenter.isPatchAdEnabled() && !AdUtil.resumeHolderQuick(10L)) {

            if (playerPresenter.canShowPatchAd("2")) {
               fetchPatchAdIfNeeded("2");
            } else {
               postAdRequest(this.getAdIntervalMillis());
            }

         } else {
            long lastCloseTimestamp = SPHelperTemp.getInstance().getLong("PLAYERPATCH_CLOSE_AD_TIME", 0L);
            long newAdDelayMs = getAdIntervalMillis() - (System.currentTimeMillis() - lastCloseTimestamp);

            if (PluginRely.isDebuggable()) {
               LOG.D("tts_ad_贴片", "生命周期回调 " + "此时不满足时间间隔，" + "  :  " + (newAdDelayMs / 1000L) + " s 后加载贴片广告，上次关闭广告的时间戳" + " : " + lastCloseTimestamp + " " + "服务端配置的时间间隔是：" + playerPresenter.getPatchAdState() + " 秒");
            }

            postAdRequest(newAdDelayMs);
         }
      }

   }

   /**
    * Pauses the presenter's ad and drops any pending request so none fires while paused, then
    * forwards the pause to a showing ad.
    */
   public void pauseAd() {
      if (PluginRely.isDebuggable()) {
         LOG.D("tts_ad_贴片", "PlayerHeaderHolder 执行pause 方法 》》》》》》》》");
      }

      if (playerPresenter != null && playerPresenter.isViewAttached()) {
         playerPresenter.pausePatchAd();
      }

      cancelRequestAd();
      if (isAdReady()) {
         sendPauseCommand();
      }

   }

   /**
    * Requests an ad for a playback scene, whose codes the log spells out (0 all, 1 screen off, 2
    * background, 3 pause, 4 start, 5 chapter switch). It only does so when no ad is showing,
    * player visibility has changed, the user has not closed ads and the presenter's rule for that
    * scene matches.
    */
   public void fetchPatchAdIfNeeded(String from) {

      if (PluginRely.isDebuggable()) {
         LOG.D("tts_ad_贴片", "调用 " + "showTimeFetchPatchAd" + " " + "0 全部 1 息屏播放 2 后台播放 3 暂停播放 4 开始播放 5 切换章节播放" + '\n' + "当前场景" + "  :  " + from + '\n' + "是否已经销毁" + "  :  " + isDestroyed() + '\n' + "广告是否已经关闭" + "  :  " + playerPresenter.isPatchAdClosed() + '\n' + "播放器可见性是否发生变化 :  " + playerPresenter.isPlayerVisibilityChanged() + '\n' + "当前场景时候命中规则" + "  :  " + playerPresenter.canShowPatchAd(from) + '\n' + "本次时候请求广告" + "  :  " + (playerPresenter != null && playerPresenter.isViewAttached() && !isDestroyed() && !isAdReady() && playerPresenter.isPlayerVisibilityChanged() && !playerPresenter.isPatchAdClosed() && playerPresenter.canShowPatchAd(from)));
      }

      if (playerPresenter != null && playerPresenter.isViewAttached() && !isDestroyed() && !isAdReady() && playerPresenter.isPlayerVisibilityChanged() && !playerPresenter.isPatchAdClosed() && playerPresenter.canShowPatchAd(from)) {
         cancelRequestAd();
         requestAd();
      }

   }

   @Override
   public void clearData() {
      super.clearData();
      cancelBlurTask();
   }

   /**
    * cancel(true) may interrupt the running blur; dropping blurredBitmap lets the next cover load
    * blur again.
    */
   private void cancelBlurTask() {
      if (blurTask != null) {
         blurTask.cancel(true);
      }
      blurredBitmap = null;
   }

   private void openVipPage(String from) {
      // 跳转到会员页面
      MineRely.ttsOpenVip(from);
   }

   /**
    * Sends a click_Item event for the patch ad button with the current listening book id; JSON
    * errors are only printed.
    */
   public void trackClick(String button) {
      try {
         JSONObject json = new JSONObject();
         json.put("position", "播放器贴片点击");
         json.put("content", "播放器贴片点击");
         json.put("block", "Page");
         json.put("button", button);
         json.put("item_id", PluginRely.getTTSListenBookId());
         MineRely.sensorsTrack("click_Item", json);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Blurs the cover off the main thread: it re-encodes the bitmap, decodes it at one sixteenth
    * size, blurs it, lays it over gray with a 40% black overlay, and posts the result to the
    * presenter and holder on the main thread.
    */
   private static class BlurTask extends AsyncTask<Bitmap, Object, Bitmap> {
      private final Handler mainHandler = new Handler(Looper.getMainLooper());
      private final WeakReference<TtsPlayerPresenter> presenterRef;
      private final WeakReference<PlayerHeaderHolder> holderRef;

      private BlurTask(TtsPlayerPresenter playerPresenter, PlayerHeaderHolder holder) {
         presenterRef = new WeakReference<>(playerPresenter);
         holderRef = new WeakReference<>(holder);
      }

      @Override
      protected Bitmap doInBackground(Bitmap... bitmaps) {
         if (bitmaps != null && !BM.isRecycle(bitmaps[0])) {
            Bitmap source = bitmaps[0];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument is ignored; the round trip exists so the
            // decoder can subsample the image.
            source.compress(Bitmap.CompressFormat.PNG, 0, output);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each side is divided by 16, so a 400x544 cover decodes to about 25x34, which keeps
            // the blur cheap.
            options.inSampleSize = 16;
            byte[] data = output.toByteArray();
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            Bitmap sampled = BitmapFactory.decodeStream(input, null, options);
            if (sampled == null) {
               return null;
            }

            Bitmap blurred = null;
            try {
               blurred = Util.blur(sampled, 64, 99, true);
            } catch (Exception e) {
               e.printStackTrace();
            }

            if (blurred == null) {
               return null;
            }

            // Draws into a fresh ARGB_8888 bitmap, so the intermediate bitmaps can be recycled
            // afterwards.
            Bitmap result = Bitmap.createBitmap(blurred.getWidth(), blurred.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(1);
            canvas.drawColor(Color.parseColor("#808080"));
            canvas.drawBitmap(blurred, 0.0f, 0.0f, paint);
            // The overlay is black at alpha 0x66, 102 of 255 or about 40%, which darkens the blur
            // behind the header text.
            canvas.drawColor(Color.parseColor("#66000000"));
            Bitmap finalBitmap = result;
            // Presenter and holder are touched only on the main thread and only if they still
            // exist, the page is attached and the bitmap is unrecycled.
            this.mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  if (presenterRef != null && presenterRef.get() != null
                          && presenterRef.get().isViewAttached()
                          && Build.VERSION.SDK_INT >= 21
                          && !BM.isRecycle(finalBitmap)) {
                     presenterRef.get().showCover(finalBitmap, true);

                     // 通过 holderRef 访问外部类字段
                     if (holderRef != null && holderRef.get() != null) {
                        holderRef.get().blurredBitmap = finalBitmap;
                     }
                  }
               }
            });
            // The sampled and blurred copies are freed here; only the composited result is kept.
            sampled.recycle();
            blurred.recycle();
            return result;
         }
         return null;
      }
   }

}
