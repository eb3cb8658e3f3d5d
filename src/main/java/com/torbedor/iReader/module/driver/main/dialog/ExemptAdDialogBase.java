/*
 * Shared logic for a dialog that adds ad-free reading time, either through a rewarded video or
 * through an ad wall, or that sends the user to a privilege order page. bindData stores the
 * callback, lets the subclass read its arguments, then asks asynchronously whether the ad wall
 * should show. The reply sets adWallShown and adWallBundle and the main button text on the UI
 * thread. onClick later reads that state to choose between the ad wall and the video. Subclasses
 * supply the view, the classification of clicked views, the button texts and click tracking.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

public abstract class ExemptAdDialogBase extends ChapListCallback implements View.OnClickListener {

    //剩余免广告时长key
    public static final String remainExemptAdTimeKey = "dialog_remain_exempt_ad_time_key";

    //剩余免广告时长
    protected long remainExemptAdTime;
    //单次添加时长
    protected String singleAddTime;

    //弹框类型
    protected String dialogType;

    //广告墙
    protected boolean adWallShown;
    /**
     * Reply bundle from the ad-wall check, extended with reward parameters and handed to
     * MineRely.startAdWall; it is only assigned when the wall is shown.
     */
    protected Bundle adWallBundle;

    //额外奖励类型
    protected int extraRewardType;

    /**
     * onClick tests a view with isCloseButton, then isTitleView, then isAdFreeButton; a view that
     * matches none is only passed to trackClick.
     */
    abstract boolean isAdFreeButton(View view);

    abstract void loadArguments(Bundle bundle);

    abstract void trackClick(View view, String clickName);

    abstract String getAdFreeButtonText();

    protected abstract String getVideoPosition();

    abstract View createContentView();

    abstract boolean isCloseButton(View v);

    abstract boolean isTitleView(View v);

    abstract void showReadTime(long remainTime, String remainTimeText);

    abstract void setTitleText(String text);

    abstract String getTitleText();

    /**
     * 观看激励视频成功发放奖励
     *
     */
    public void onRewardGranted(boolean rewarded) {

    }

    /**
     * 激励视频关闭或广告墙发放奖励
     *
     * @param rewarded 是否获得奖励
     */
    public void onRewardVideoClosed(boolean rewarded) {

    }


    public void refreshReadTime(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A missing tick value counts as 0 remaining time.
        long remainTime = bundle.getLong("param_exempt_ad_read_time_tick_time", 0);
        showReadTime(remainTime, AdUtil.getTimeFormatNoZero(remainTime));
    }

    private boolean isExemptAdDialog() {
        // Only these two type strings count toward the first-show time and the click counter.
        return TextUtils.equals(dialogType, "DIALOG_TYPE_EXEMPT_AD") || TextUtils.equals(dialogType, "DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH");
    }

    @Override
    public void bindData(Bundle bundle, Callback callback) {
        this.callback = callback;
        if (bundle != null) {
            // loadArguments runs before loadAdWall because the ad-wall reply reads singleAddTime
            // and extraRewardType, which the subclass fills in.
            loadArguments(bundle);
            loadAdWall();
        }
    }

    protected String getEntranceName(){
        return "VIDEOADFREE";
    }

    private void loadAdWall() {
        AdUtil.judgeShowAdWall("VIDEOScPageTextLink_GGQ", new Callback() {
            @Override
            public void onReply(Bundle command, Object... objects) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply is treated the same as a reply saying the wall is hidden.
                        boolean isShow = command != null && command.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        String text = "";
                        String rewardRules = "";
                        if (isShow) {
                            adWallBundle = command;
                            try {
                                // With singleAddTime "5" the max reward becomes 5.0f. Empty or
                                // non-numeric text throws, so neither extra key is added, but the
                                // wall is still marked shown.
                                float maxCanGainAmount = Integer.parseInt(singleAddTime);
                                adWallBundle.putFloat("param_ad_wall_single_show_max_reward", maxCanGainAmount);
                                adWallBundle.putInt("param_extral_no_ad_reward_type", extraRewardType);
                            } catch (Exception e) {

                            }
                            adWallShown = true;
                            rewardRules = command.getString("param_ad_wall_gain_reward_rules", "");
                            text = AdUtil.getAdWallText("VIDEOADFREE_GGQ", command);
                            setTitleText(text);
                        } else {
                            adWallShown = false;
                            // With singleAddTime "10" the button reads "看视频加10分钟".
                            text = "看视频加" + singleAddTime + "分钟";
                        }
                        EventBuild eventBuild = EventBuild.createEventBuild();
                        if (adWallShown) {
                            eventBuild.set_entrance("VIDEOADFREE_GGQ");
                            // A reward rule of "0" is reported as time; any other value, including
                            // empty, is reported as adamount.
                            eventBuild.set_reward_type("0".equals(rewardRules) ? "time" : "adamount");
                            ADEvent.adEvent2AdWallEntrance(eventBuild);
                        } else {
                            eventBuild.set_entrance(getEntranceName());
                            eventBuild.set_reward_amount(singleAddTime);
                            ADEvent.adEvent2VideoEntrance(eventBuild);
                        }
                        setTitleText(text);
                    }
                });
            }
        });
    }

    public void recordFirstShow() {
        // A stored 0 means no show has been recorded yet, so only the first show time is kept and
        // later calls leave it unchanged.
        if (isExemptAdDialog() && SPHelperTemp.getInstance().getLong("sp_key_give_exempt_ad_first_show_dialog_time", 0) == 0) {
            SPHelperTemp.getInstance().setLong("sp_key_give_exempt_ad_first_show_dialog_time", PluginRely.getServerTimeOrPhoneTime());
        }
    }

    @Override
    public final View getContentView() {
        return createContentView();
    }

    private void showRewardVideo() {
        VideoAdHelper.showVideoAd("VIDEOFREE",
                "VIDEO_READ_PAGE",
                getVideoPosition(), 100, new Callback() {
                    // Held per video request so that the dismiss event reports the result from the
                    // last reward callback, or false if none arrived.
                    private boolean rewarded;

                    @Override
                    public void onReply(Bundle command, Object... objects) {
                        if (VideoAdHelper.isRewardResult(command)) {
                            rewarded = command.getBoolean("reward_video_result");
                            onRewardGranted(rewarded);
                        } else if (VideoAdHelper.isCommand(command, "param_video_callback_dismiss")) {
                            onRewardVideoClosed(rewarded);
                        }
                    }
                });
    }

    public void jumpToPrivilege(String entranceName) {
        Bundle bundle = new Bundle();
        // Passed as false, together with the entrance name when one is given, to the privilege
        // order page.
        bundle.putBoolean("param_close_fee_is_show_video_dialog", false);
        if (!TextUtils.isEmpty(entranceName)) {
            bundle.putString("event_source_detail", entranceName);
        }
        PluginRely.jumpToPrivilegeOrder(0, false, bundle);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps return here, before any action or tracking.
        if (PluginRely.inQuickClick()) return;
        String clickButton = "";
        if (isCloseButton(v)) {
            if (callback != null) {
                Bundle bundle = new Bundle();
                // ID_KEY 0 tells the owner through the callback that the close button was pressed.
                bundle.putInt("ID_KEY", 0);
                callback.onReply(bundle);
            }
            clickButton = "关闭";
        } else if (isTitleView(v)) {
            if (isExemptAdDialog()) {
                // The click count is stored and grows by one on each main-button tap of an
                // exempt-ad dialog.
                int count = SPHelperTemp.getInstance().getInt("sp_key_give_exempt_ad_dialog_click_count", 0);
                count++;
                SPHelperTemp.getInstance().setInt("sp_key_give_exempt_ad_dialog_click_count", count);
            }
            clickButton = getTitleText();
            if (adWallShown) {
                // If adWallShown is true but no bundle is held, the tap does nothing except
                // tracking.
                if (null != adWallBundle) {
                    MineRely.startAdWall("VIDEOADFREE_GGQ", adWallBundle, new Callback() {
                        @Override
                        public void onReply(Bundle command, Object... objects) {
                            if (command != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equalsIgnoreCase(command.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
                                int rewardCount = command.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count");
                                // A nonzero ad-wall reward count is reported through the same hook
                                // as a closed video, as rewarded.
                                onRewardVideoClosed(rewardCount != 0);
                            }
                        }
                    });
                }
            } else {
                showRewardVideo();
            }
        } else if (isAdFreeButton(v)) {
            clickButton = getAdFreeButtonText();
            jumpToPrivilege("vip_adfree_window");
        }

        trackClick(v, clickButton);

        // A tap on the main button does not dismiss, so the dialog stays open under the video or
        // ad wall and can receive the reward hooks.
        if (isCloseButton(v) || isAdFreeButton(v)) {
            onDialogDismiss();
        }
    }
}
