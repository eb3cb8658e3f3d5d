/*
 * Drives a single audio-player patch ad slot. It asks an AdProxy whether the position may show ads
 * and obtains an IAdView. It then binds a callback that turns transact commands from the view into
 * PatchAdListener calls and local state flags, and loads the ad. Persisted preferences hold the
 * last close time, the last show time and a daily show count, so isAdDue and recordShowCount
 * compare against values that outlive this object. The listener and position are read when replies
 * arrive, so set them before loadPatchAd. release clears both the view and the listener, while
 * stop keeps the listener.
 */
package com.dj.cihuai.playerpatch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

public class PlayerPatchAd {

    public static final String LOG_TAG = "tts_ad_听书播放";
    /**
     * Filled only by setAllowedScenes. Entries accumulate across calls, duplicates included, and a
     * "0" entry acts as a wildcard in isSceneAllowed.
     */
    private List<String> allowedScenes = new ArrayList<>();
    private IAdView adView;
    private String adPosition;
    private int remainingCount;
    private long adLoadTime;
    private int closeIntervalSec;
    private String slotId;
    private int adType;
    private boolean fromCache;
    private boolean patchAdFlag;
    private boolean forceAdFlag;
    private boolean midDrawEnabled;
    private String adStyle;
    private PatchAdListener adListener;
    /**
     * Run when the view reports COMMAND_CHANNEL_CARD_CLOSE_AD, after the closed flag is set.
     */
    Runnable closeAction = null;
    private long sessionTime;
    private long singleBookReadTime;
    private boolean videoAd;
    private boolean showCountDown;
    private boolean showing;
    private boolean videoPlaying;
    private boolean finished;
    private boolean closed;

    public PlayerPatchAd(String adPosition) {
        setAdPosition(adPosition);
    }

    /**
     * When non-null, getCardCallback returns this instead of building a fresh callback on each
     * bind.
     */
    Callback cardCallback = null;

    private void requestPatchTactic(IAdView view) {
        Bundle extras = new Bundle();
        extras.putString("transact_command", "COMMAND_CHANNEL_CARD_BINDER_HOLDER");
        view.transact(extras, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... params) {
                if (bundle != null) {
                    String command = bundle.getString("transact_command");

                    if (!TextUtils.isEmpty(command)) {
                        if ("PLAYER_PATCH_AD_TACTIC".equals(command)) {
                            if (adListener != null) {
                                adListener.onTactic(bundle);
                            }
                        }
                    } else {
                        if (adListener != null) {
                            adListener.onFail();
                        }
                    }
                } else {
                    if (adListener != null) {
                        adListener.onFail();
                    }
                }
            }
        });
    }

    /**
     * Registers the card callback with the view and announces support for mid-draw video; the
     * view's later replies arrive through that callback.
     */
    private void bindAdView(IAdView view) {
        Bundle extras = new Bundle();
        extras.putString("transact_command", "COMMAND_CHANNEL_CARD_BINDER_HOLDER");
        extras.putBoolean("PARAMS_SUPPORT_MID_DRAW_VIDEO", true);
        view.transact(extras, getCardCallback());
    }

    /**
     * Nulls the field in every case, so afterwards getAdView returns null and the next loadPatchAd
     * asks the proxy for a new view.
     */
    private void destroyAdView() {
        if (adView != null) {
            adView.onDestroy();
        }
        adView = null;
    }

    /**
     * Compares the AdUtil.getDate results for the given timestamp and for now, so what counts as
     * one day depends on how AdUtil.getDate formats a time.
     */
    private boolean isSameDay(long lastTime) {
        return AdUtil.getDate(lastTime).equals(AdUtil.getDate(System.currentTimeMillis()));
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public void setCloseIntervalSec(int closeIntervalSec) {
        this.closeIntervalSec = closeIntervalSec;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdListener(PatchAdListener adListener) {
        this.adListener = adListener;
    }

    public void setMidDrawEnabled(boolean enabled) {
        this.midDrawEnabled = enabled;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setAdLoadTime(long time) {
        this.adLoadTime = time;
    }

    public void setForceAdFlag(boolean flag) {
        this.forceAdFlag = flag;
    }

    public void setPatchAdFlag(boolean flag) {
        this.patchAdFlag = flag;
    }

    public void setCloseAction(Runnable runnable) {
        this.closeAction = runnable;
    }

    public void setRemainingCount(int count) {
        this.remainingCount = count;
    }

    public void setSessionTime(long time) {
        this.sessionTime = time;
    }

    /**
     * A cold-launch flag returns true at once. Otherwise the ad is due once the time since the
     * stored close time reaches the configured interval. Example: with an interval of 30 s and a
     * close 25 000 ms ago, 25 000 >= 30 000 is false. With no stored time the default 0 makes the
     * gap the whole current clock value, so the ad is due.
     */
    public boolean isAdDue() {
        if (isColdLaunch()) {
            LOG.D(LOG_TAG, getAdPosition() + " 是否需要重新请求广告 ？ :  是 因为当前是冷启动 ");
            return true;
        }
        long closeTime = SPHelperTemp.getInstance().getLong("PLAYERPATCH_CLOSE_AD_TIME", 0);
        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, getAdPosition() + " 是否需要重新请求广告 ？ :  closeTime " + closeTime + "  配置间隔时长: " + getCloseIntervalSec() + " 间隔时长是否命中 : " + (System.currentTimeMillis() - closeTime >= getCloseIntervalSec() * 1000L));
        }
        // The 1000L literal makes the product a long, so a large second count does not overflow
        // int.
        return System.currentTimeMillis() - closeTime >= getCloseIntervalSec() * 1000L;
    }

    /**
     * Feeds isAdDue; calling it restarts the close interval from now.
     */
    public void recordCloseTime() {
        SPHelperTemp.getInstance().setLong("PLAYERPATCH_CLOSE_AD_TIME", System.currentTimeMillis());
    }

    /**
     * Reads the previous stamp before overwriting it with now, so the same-day check compares
     * against the last recorded event rather than this one. On the same day the persisted count
     * goes up by one; otherwise it restarts at 1. recordInterruptTime writes the same key, so an
     * interrupt also counts as the previous event here.
     */
    public void recordShowCount() {
        long interruptTime = SPHelperTemp.getInstance().getLong("PLAYERPATCH_INTERRUPT_TIME_KEY", 0);
        SPHelperTemp.getInstance().setLong("PLAYERPATCH_INTERRUPT_TIME_KEY", System.currentTimeMillis());
        if (isSameDay(interruptTime)) {
            int showCount = SPHelperTemp.getInstance().getInt("PLAYERPATCH_SHOW_AD_COUNT", 0);
            showCount++;
            SPHelperTemp.getInstance().setInt("PLAYERPATCH_SHOW_AD_COUNT", showCount);
            if (PluginRely.isDebuggable()) {
                String msg = "本次为视频类广告 记录广告关闭时间 以及广告展示次数 : " + showCount;
            }
        } else {
            SPHelperTemp.getInstance().setInt("PLAYERPATCH_SHOW_AD_COUNT", 1);
            PluginRely.isDebuggable();
        }
    }

    public void recordInterruptTime() {
        SPHelperTemp.getInstance().setLong("PLAYERPATCH_INTERRUPT_TIME_KEY", System.currentTimeMillis());
    }

    public boolean isPatchPosition(String adPosition) {
        return "PLAYERPATCH".equals(adPosition);
    }

    /**
     * Dispatches on the transact_command string. An unknown command, an empty command or a null
     * bundle is ignored here, unlike fetchPatchTactic, which reports onFail for the latter two.
     */
    public Callback getCardCallback() {
        if (cardCallback != null)
            return cardCallback;
        return new Callback() {
            @Override
            public void onReply(final Bundle bundle, Object... params) {
                if (bundle != null) {
                    String command = bundle.getString("transact_command");

                    if (!TextUtils.isEmpty(command)) {
                        if ("COMMAND_CHANNEL_CARD_FETCH_FAIL".equals(command)) {
                            if (adListener != null) {
                                adListener.onFail();
                            }
                        } else if ("COMMAND_CHANNEL_CARD_FETCH_SUCC".equals(command)) {
                            // Only the success reply is posted to the UI thread; the fail, style,
                            // video and close replies run on whichever thread the view calls back
                            // on.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adListener != null) {
                                        adListener.onTactic(bundle);
                                    }
                                }
                            });
                        } else if ("COMMAND_CHANNEL_CARD_STYLE".equals(command)) {
                            String style = bundle.getString("COMMAND_CHANNEL_CARD_STYLE", "");
                            LOG.E(LOG_TAG, "返回广告样式 >>>>>>>> ......" + style);
                            // An empty style leaves the previous adStyle in place.
                            if (!TextUtils.isEmpty(style)) {
                                adStyle = style;
                            }
                        } else if ("AD_VIDEO_START".equals(command)) { // 开始播放
                            videoPlaying = true;
                            if (adListener != null) {
                                adListener.onVideoStart();
                            }
                        } else if ("AD_VIDEO_COMPLETED".equals(command)) { // 播放完成
                            videoPlaying = false;
                            finished = true;
                            if (adListener != null) {
                                adListener.onVideoCompleted();
                            }
                        } else if ("COMMAND_CHANNEL_CARD_CLOSE_AD".equals(command)) { // 关闭广告
                            // The flag is set before closeAction runs, so the action already sees
                            // isClosed() as true.
                            closed = true;
                            if (closeAction != null) {
                                closeAction.run();
                            }
                        } else if ("COMMAND_TTS_MID_DRAW_CLOSE".equals(command)) { // 广告收回
                            // Only notifies the listener; unlike the card close command, no flag
                            // changes and closeAction is not run.
                            if (adListener != null) {
                                adListener.onAdClose();
                            }
                        }
                    }
                }
            }
        };
    }

    // 返回减一后的剩余次数，字段本身不变
    public int getRemainingCount() {
        // Example: a count of 3 gives 2, 1 gives 0, and 0 or a negative count gives 0.
        return remainingCount > 0 ? remainingCount - 1 : 0;
    }

    public int getCloseIntervalSec() {
        return closeIntervalSec;
    }

    public int getAdType() {
        return adType;
    }

    public IAdView getAdView() {
        return adView;
    }

    public long getAdLoadTime() {
        return adLoadTime;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getAdPosition() {
        return adPosition;
    }

    /**
     * Unlike stop, also drops the listener, so a reply still arriving afterwards finds it null and
     * triggers no callback.
     */
    public void release() {
        destroyAdView();
        adListener = null;
    }

    /**
     * Synchronous: the proxy answers the tactic query in its return value, and the listener is
     * called on the caller's thread. If the position may not show ads, the proxy is missing or the
     * context is not an Activity, it returns without calling the listener.
     */
    public void fetchPatchTactic(Context ctx) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (!AdUtil.isShowAd(proxy, getAdPosition())) {
            return;
        }
        if (proxy == null || !(ctx instanceof Activity)) {
            return;
        }
        Bundle call = new Bundle();
        call.putString("transact_command", "COMMAND_GET_PATCH_AD_TACTIC");
        Bundle reply = proxy.transact(call, null);

        if (reply != null) {
            String command = reply.getString("transact_command");
            if (!TextUtils.isEmpty(command)) {
                // A non-empty command other than PLAYER_PATCH_AD_TACTIC triggers neither onTactic
                // nor onFail.
                if ("PLAYER_PATCH_AD_TACTIC".equals(command)) {
                    if (adListener != null) {
                        adListener.onTactic(reply);
                    }
                }
            } else {
                if (adListener != null) {
                    adListener.onFail();
                }
            }
        } else {
            if (adListener != null) {
                adListener.onFail();
            }
        }
    }

    /**
     * Read from persisted preferences and kept until clearColdLaunch; isAdDue reads the flag but
     * does not clear it.
     */
    public boolean isColdLaunch() {
        return SPHelperTemp.getInstance().getBoolean("AD_PATCH_IS_COLD_LAUNCH", false);
    }

    public void clearColdLaunch() {
        SPHelperTemp.getInstance().setBoolean("AD_PATCH_IS_COLD_LAUNCH", false);
    }

    /**
     * Splits a comma list such as "1,,3" into "1" and "3", skipping empty pieces. Null or empty
     * input adds nothing, and earlier entries are kept.
     */
    public void setAllowedScenes(String allowedScenes) {
        if (!TextUtils.isEmpty(allowedScenes)) {
            String[] split = allowedScenes.split(",");
            if (split.length > 0) {
                for (String scene : split) {
                    if (!TextUtils.isEmpty(scene)) {
                        this.allowedScenes.add(scene);
                    }
                }
            }
        }
    }

    public boolean isMidDrawType() {
        // Only adType 1 yields true; any other value, including the default 0, yields false.
        return this.adType == 1;
    }

    public boolean getPatchAdFlag() {
        return patchAdFlag;
    }

    public boolean isAdShowable() {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        return proxy != null && AdUtil.isShowAd(proxy, getAdPosition());
    }

    public boolean getFromCache() {
        return fromCache;
    }

    public boolean getForceAdFlag() {
        return forceAdFlag;
    }

    public boolean getMidDrawEnabled() {
        return midDrawEnabled;
    }

    /**
     * An empty list allows no scene, and a "0" entry allows every scene. Example: with "0,2" any
     * scene passes, while with "2,5" only "2" and "5" pass.
     */
    public boolean isSceneAllowed(String scene) {
        if (!this.allowedScenes.isEmpty() && this.allowedScenes.contains("0")) {
            return true;
        }
        return !this.allowedScenes.isEmpty() && this.allowedScenes.contains(scene);
    }

    /**
     * Reports onFail without touching the view when ads are off for the position. A missing proxy
     * or a non-Activity context leads to onFail after the inner block is skipped. A held view is
     * reused unless the position is PLAYERPATCH, which gets a new view from the proxy on every
     * load.
     */
    public void loadPatchAd(Context ctx) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        String adPosition = getAdPosition();
        if (!AdUtil.isShowAd(proxy, adPosition)) {
            if (adListener != null) {
                adListener.onFail();
            }
            return;
        }
        if (proxy != null && ctx instanceof Activity) {
            if (getAdView() == null || isPatchPosition(adPosition)) {
                adView = proxy.getAdView(ctx, adPosition);
            }
            // Binding comes before loadAd so the callback is attached before the view can report
            // fetch results.
            bindAdView(adView);
            if (getAdView() != null) {
                getAdView().loadAd();
                return;
            }
        }
        if (adListener != null) {
            adListener.onFail();
        }
    }

    public String getAdStyle() {
        return adStyle;
    }

    public void setVideoAd(boolean videoAd) {
        this.videoAd = videoAd;
    }

    public void setShowCountDown(boolean showCountDown) {
        this.showCountDown = showCountDown;
    }

    public void setSingleBookReadTime(long time) {
        this.singleBookReadTime = time;
    }

    /**
     * A new showing starts with the finished and closed marks cleared.
     */
    public void setShowing(boolean showing) {
        this.showing = showing;
        if (showing) {
            finished = false;
            closed = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * 展示中且策略要求展示倒计时
     */
    public boolean isCountingDown() {
        return showing && showCountDown;
    }

    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isClosed() {
        return closed;
    }

    public void pause() {
        sendViewCommand("COMMAND_CHANNEL_CARD_ON_PAUSE");
    }

    /**
     * pause and resume only relay lifecycle commands to the view; they change no local flags.
     */
    public void resume() {
        sendViewCommand("COMMAND_CHANNEL_CARD_ON_RESUME");
    }

    /**
     * Ends the showing ad and drops its view; the listener stays for the next load.
     */
    public void stop() {
        showing = false;
        videoPlaying = false;
        destroyAdView();
    }

    /**
     * Sends the command together with the ad position; with no current view the command is
     * dropped.
     */
    private void sendViewCommand(String command) {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", command);
            bundle.putString("position", getAdPosition());
            adView.transact(bundle, null);
        }
    }

    /**
     * onTactic is reached from fetchPatchTactic with the proxy reply, and from the card callback
     * on COMMAND_CHANNEL_CARD_FETCH_SUCC. onAdClose comes only from COMMAND_TTS_MID_DRAW_CLOSE,
     * while the card close command runs closeAction instead.
     */
    public interface PatchAdListener {
        void onTactic(Bundle tactic);

        void onAdClose();

        void onFail();

        void onVideoStart();

        void onVideoCompleted();
    }
}
