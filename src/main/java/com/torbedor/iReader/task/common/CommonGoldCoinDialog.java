/*
 * Shows a reward popup with a coin and reputation total and, by the type given, offers an ad-wall
 * entry, a rewarded-video button, or a banner-type button that only shows a failure toast. The
 * constructor builds the reward text and inflates the views, and onCreate attaches them and picks
 * the branch. For the video type, an ad-wall check answers on the UI thread and chooses between
 * showAdWall and showVideoReward. show() and dismiss() go through DialogAdHook, which calls back
 * into showDialog and superDismiss. The analytics methods share page, position, rewardText and
 * rewardCoins to build their JSON.
 */
package com.torbedor.iReader.task.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.dj.cihuai.task.DialogVisibilityHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRoundLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.GoldRewardFetcher;
import com.torbedor.iReader.task.gold2.bean.GoldReadEndBubbleTask;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class CommonGoldCoinDialog extends Dialog implements View.OnClickListener {

    /**
     * Tag passed to logEvent when no rewarded video is available.
     */
    private static final String dialogTag ="common_gold_dialog";
    // 弹窗类型
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommonType{
        /**
         * Values for the type argument; onCreate and onClick compare type against them, so any
         * other value runs neither the ad-wall check nor the bubble task.
         */
        int  TYPE_VIDEO = 0;
        int  TYPE_BANNER = 1;
    }


    /**
     * Fixed at construction; it picks the onCreate branch and decides whether a reward click only
     * shows a toast.
     */
    private final int type;
    private final int rewardCoins;
    private final int reputation;
    /**
     * Built once in the constructor from rewardCoins and reputation.
     */
    private final CharSequence rewardDesc;
    /**
     * Set to null by the dismiss listener, after which dismissSafely no longer dismisses and the
     * navigation-bar call is skipped.
     */
    private Activity activity;

    private View contentView;
    private TextView goldNumText;
    private TextView rewardButton;
    private ImageView closeButton;
    private FrameLayout bannerLayout;

    private GoldRewardFetcher rewardRequester;
    private FrameLayout adLayoutParent;

    private String page;
    private String position;

    /**
     * Label put on the reward button by whichever branch runs; every analytics payload sends it as
     * reward_button, or "none" while it is still empty.
     */
    private String rewardText;
    /**
     * Non-null only after showAdWall; onClick then starts the ad wall instead of a video.
     */
    Bundle adWallExtras;
    private GoldReadEndBubbleTask readEndBubbleTask;
    private long lastShownTime;

    public CommonGoldCoinDialog( @NonNull Activity activity, @CommonType int type, int rewardCoins) {
        this(activity,type,rewardCoins,0);
    }

    public CommonGoldCoinDialog( @NonNull Activity activity, @CommonType int type, int rewardCoins, int reputation) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        this.type = type;

        this.rewardCoins = rewardCoins;
        this.reputation = reputation;
        // Must follow the two assignments above, because buildRewardText reads rewardCoins and
        // reputation from the instance.
        this.rewardDesc = buildRewardText(this);
        // Views are inflated during construction, so onCreate only attaches contentView and can
        // use these fields right away.
        initView(activity);
    }

    /**
     * Builds the same fields as onClickEvent, with "banner" as the button, adds a source string
     * and passes the bundle to the ad view; a null ad view is ignored.
     */
    private void attachAdExtras(IAdView adView) {
        if (adView == null) {
            return;
        }
        Bundle extras = new Bundle();

        try {
            JSONObject json = new JSONObject();
            json.put("page",page);
            json.put("block","弹窗");
            if (!TextUtils.isEmpty(position)) {
                json.put("position", position);
            }
            json.put("content","广告");
            json.put("reward_type1","coin");
            json.put("reward_amount1",rewardCoins);
            json.put("button","banner");
            json.put("reward_button", TextUtils.isEmpty(rewardText)?"none":rewardText);
            extras.putString("event_param_data", json.toString());

            extras.putString("source", "client_POP_WINDOW");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the JSON throws, the bundle is still set, but without either string key.
        adView.setExtras(extras);
    }

    /**
     * Joins the positive amounts with a space and leaves out zero or negative ones: 50 coins and 3
     * reputation give "50金币 3声望", 0 and 3 give "3声望", and 0 and 0 give an empty builder rather
     * than null.
     */
    private static CharSequence buildRewardText(CommonGoldCoinDialog commonGoldDialog) {
        CharSequence rewardText = null;

        StringBuilder builder = new StringBuilder();
        if(commonGoldDialog.rewardCoins >0){
            builder.append(commonGoldDialog.rewardCoins).append("金币");
        }

        if(commonGoldDialog.reputation>0) {
            // The space is added only when a coin part comes first.
            if(!TextUtils.isEmpty(builder)){
                builder.append(" ");
            }
            builder.append(commonGoldDialog.reputation).append("声望");
        }
        rewardText = builder;

        return rewardText;
    }


    /**
     * Uses the name of the task looked up by id as the reward label; whichever way that lookup
     * goes, the button and the ad layout parent end up hidden.
     */
    private void showBubbleTask() {

        rewardButton.setOnClickListener(this);
        // If the helper returns a non-null object of another type, the cast throws
        // ClassCastException.
        readEndBubbleTask = (GoldReadEndBubbleTask) DialogVisibilityHelper.getInstance().getTask(28);

        if(readEndBubbleTask !=null) {
            rewardText = readEndBubbleTask.getShowName();
            rewardButton.setText(rewardText);
        }else {
            rewardButton.setVisibility(View.GONE);
        }
        // Runs after both branches, so the button is hidden even when a task name was set.
        rewardButton.setVisibility(View.GONE);
        adLayoutParent.setVisibility(View.GONE);
    }

    /**
     * Keeps the callback bundle so that onClick can pass it to startAdWall, and labels the button
     * with the ad-wall text; the banner area is hidden while the button stays visible.
     */
    private void showAdWall(Bundle extras) {
        adWallExtras = extras;
        rewardButton.setOnClickListener(this);
        rewardText = AdUtil.getAdWallText("VIDEOGIFTBAG_GGQ",0);
        rewardButton.setText(rewardText);

        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the button only when a rewarded video is available for this slot, labels it from the
     * video params or a default prompt, and sends an entrance event.
     */
    private void showVideoReward() {

        rewardButton.setOnClickListener(this);
        boolean videoAvailable = VideoAdHelper.isVideoAvailable(VideoAdHelper.getCurrentActivity(), "VIDEO_POP_WINDOW", 100);
        if (!videoAvailable) {
            logEvent(dialogTag,"没有可以使用的激励视频");
            rewardButton.setVisibility(View.GONE);
        } else {
            Bundle videoParams = VideoAdHelper.getVideoParams(VideoAdHelper.getCurrentActivity(),"VIDEO_POP_WINDOW",100);
            if(videoParams!=null){
                rewardText = videoParams.getString("param_get_text");
            }else{
                rewardText ="点击这里获取更多金币吧";
                rewardButton.setText("");
            }

            rewardButton.setText(rewardText);
            ADEvent.adEvent2VideoEntrance("VIDEOallwindow");
        }

        // The banner is always hidden here, so the check below comes down to the button: with no
        // video available, the whole ad area is hidden.
        bannerLayout.setVisibility(View.GONE);

        if(bannerLayout.getVisibility()!=View.VISIBLE && rewardButton.getVisibility()!=View.VISIBLE){
            adLayoutParent.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否有广告墙
     */
    private void checkAdWall() {
        // The reply is handed to runOnUiThread before any view is touched; a null bundle or a
        // missing flag counts as no ad wall and falls back to the video button.
        AdUtil.judgeShowAdWall("VIDEOGIFTBAG_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle result, final Object... objects) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isShowAdWall = result==null?false: result.getBoolean(
                                "COMMAND_AD_WALL_IS_SHOW", false);
                        if (isShowAdWall) {
                            showAdWall(result);
                            ADEvent.adEvent2AdWallEntrance("VIDEOGIFTBAG_GGQ");
                        } else {
                            showVideoReward();
                        }
                    }
                });
            }
        });
    }


    @Override
    public void show() {
        // Does not call Dialog.show itself; onShowHook does its reading-page checks and then calls
        // showDialog in a finally block, so the dialog still opens if those checks throw.
        DialogAdHook.onShowHook(this);
    }

    /**
     * Sets the global flag that the dismiss listener clears, then sends the exposure event, which
     * reports rewardText as it stands when super.show returns.
     */
    final void showDialog() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        onExposeEvent();
    }

    @Override
    public void dismiss() {
        // Goes through onDismissHook, which ends with superDismiss; the listener set in initView
        // runs from there.
        DialogAdHook.onDismissHook(this);
    }

    final void superDismiss(){
        super.dismiss();
    }

    /**
     * Posts to the UI thread and dismisses only while the activity is alive and the dialog is
     * showing; the ad and network callbacks close the dialog through this method.
     */
    private void dismissSafely() {
        PluginRely.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() && CommonGoldCoinDialog.this.isShowing()) {
                    CommonGoldCoinDialog.this.dismiss();
                }
            }
        });
    }


    protected void initView(Activity activity) {
        contentView = View.inflate(activity, R.layout.common_gold_coin_dialog_layout, null);

        NightShadowRoundLinearLayout commonContentLayout = contentView.findViewById(R.id.Id_common_content_layout);
        // The first argument is 12dp converted to pixels, minus one.
        commonContentLayout.setCorners(Util.dipToPixel(APP.getResources(),12)-1, 15);

        goldNumText = contentView.findViewById(R.id.Id_common_gold_num);
        rewardButton = contentView.findViewById(R.id.Id_common_reward_btn);
        closeButton = contentView.findViewById(R.id.Id_common_close);
        bannerLayout = contentView.findViewById(R.id.Id_common_banner_layout);
        adLayoutParent = contentView.findViewById(R.id.Id_common_ad_layout_parent);

        // Outside touches do not close the dialog; only the close button, the back key and the
        // reward paths do.
        setCanceledOnTouchOutside(false);

        // Hides the navigation bar again on the reading page, clears the banner views, drops the
        // activity reference and resets the global flag set in showDialog.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

                if (PluginRely.isReadingPage() && CommonGoldCoinDialog.this.activity != null) {
                    SystemBarUtil.closeNavigationBar(CommonGoldCoinDialog.this.activity);
                }
                if (bannerLayout != null) {
                    bannerLayout.removeAllViews();
                }
                CommonGoldCoinDialog.this.activity = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
            }

        });

        // The back key closes the dialog through the hooked dismiss and logs a close click;
        // returning true consumes the key so that default cancel handling does not also run.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    onClickEvent("关闭");
                    return true;
                }
                return false;
            }
        });

    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // While Util.inQuickClick reports true, the click is only tracked.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if(v==closeButton){
            dismiss();
            onClickEvent("关闭");
        }else if(v==rewardButton){
            // The banner type never grants a reward from this button; it only shows a failure
            // toast.
            if (type == CommonType.TYPE_BANNER) {
                APP.showToast("获取奖励失败请稍后重试");
            } else if (adWallExtras != null) {
                AdUtil.startAdWall("VIDEOGIFTBAG_GGQ", adWallExtras, new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... objects) {

                    }
                });
                dismissSafely();
            } else if (VideoAdHelper.isVideoAvailable(VideoAdHelper.getCurrentActivity(), "VIDEO_POP_WINDOW", 100)) {
                onClickEvent("领取");

                VideoAdHelper.requestVideoReward(VideoAdHelper.getCurrentActivity(), "VIDEO_POP_WINDOW", "VIDEOallwindow", 100, new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... objects) {
                        // An invalid result is dropped and the dialog stays open.
                        if (VideoAdHelper.isRewardResultValid(bundle)) {
                            // reward_video_result decides whether the server is asked for coins; a
                            // missing key reads as false and is reported as a failed view.
                            boolean isQueryTask = bundle==null?false: bundle.getBoolean("reward_video_result");
                            boolean isRewardAgain = bundle==null?false:bundle.getBoolean("param_reward_again");
                            String settingId = bundle==null?"": bundle.getString("param_video_setting_id");

                            logEvent("GZGZ_VIDEO","收到isRewardAgain："+isRewardAgain);

                            if (isQueryTask) {

                                if (rewardRequester == null) {
                                    rewardRequester = new GoldRewardFetcher();
                                }
                                // The fetcher is created on first use and reused on later clicks.
                                // Both callbacks close the dialog. On failure, the server message
                                // is shown only when the code is not -1 and the message is not
                                // empty; otherwise the generic failure string is shown.
                                rewardRequester.requestReward(settingId,"VIDEO_POP_WINDOW",isRewardAgain, new GoldRewardFetcher.GoldRewardCallback() {
                                    @Override
                                    public void onSuccess(VideoReportResponseBean responseBean) {
                                        dismissSafely();
                                        // Reports the coin count from the server response, not
                                        // rewardCoins.
                                        rewardAgainResultEvent("领取",true,null, responseBean.goldNum);
                                        APP.showToast(R.string.video_exchange_gold_success);
                                    }

                                    @Override
                                    public void onLoadFail(int errorCode, String errorMsg) {
                                        dismissSafely();
                                        if (errorCode != -1 && !TextUtils.isEmpty(errorMsg)) {
                                            APP.showToast(errorMsg);
                                        } else {
                                            APP.showToast(R.string.video_exchange_gold_fail);
                                        }
                                        rewardAgainResultEvent("领取",false,errorMsg, 0);
                                    }

                                });
                            } else {
                                rewardAgainResultEvent("领取",false,"激励视频观看失败", 0);
                                dismissSafely();
                            }
                        }

                    }
                });
            }
        }

        // Runs for every click that is not a quick repeat, including close clicks.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends click_window with the exposure fields plus the button label passed in; a JSON error is
     * printed and the event is skipped.
     */
    public void onClickEvent(String btnValue) {

        try {
            JSONObject json = new JSONObject();
            json.put("page",page);
            json.put("block","弹窗");
            if (!TextUtils.isEmpty(position)) {
                json.put("position", position);
            }
            json.put("content","广告");
            json.put("reward_type1","coin");
            json.put("reward_amount1",rewardCoins);
            json.put("button",btnValue);
            json.put("reward_button", TextUtils.isEmpty(rewardText)?"none":rewardText);
            MineRely.sensorsTrack("click_window", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);

        goldNumText.setText(rewardDesc);
        closeButton.setOnClickListener(this);

        if(PluginRely.getEnableNight()){
            Util.setNightModeImageResource(closeButton);
        }

        // For the video type this starts the ad-wall check; for the banner type it runs the bubble
        // task.
        if(type==CommonType.TYPE_VIDEO){
            checkAdWall();
        }else if(type==CommonType.TYPE_BANNER){
            showBubbleTask();
        }

    }


    /**
     * Sends popup_Window with the same fields as the click event but without a button key.
     */
    public void onExposeEvent() {

        try {
            JSONObject json = new JSONObject();
            json.put("page",page);
            json.put("block","弹窗");
            if (!TextUtils.isEmpty(position)) {
                json.put("position", position);
            }
            json.put("content","广告");
            json.put("reward_type1","coin");
            json.put("reward_amount1",rewardCoins);
            json.put("reward_button",TextUtils.isEmpty(rewardText)?"none":rewardText);
            MineRely.sensorsTrack("popup_Window", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reports the outcome with block "toast", the coin amount passed in instead of rewardCoins,
     * and success or fail; err_msg is added only when it is not empty.
     */
    public void rewardAgainResultEvent(String btnValue, boolean isSuccess,String errMsg, int rewardCoin) {
        try {
            JSONObject json = new JSONObject();
            json.put("page",page);
            json.put("block","toast");
            if (!TextUtils.isEmpty(position)) {
                json.put("position", position);
            }
            json.put("content","广告");
            json.put("reward_type1","coin");
            json.put("reward_amount1",rewardCoin);
            json.put("button",btnValue);
            json.put("reward_button",TextUtils.isEmpty(rewardText)?"none":rewardText);
            json.put("result",isSuccess?"success":"fail");
            if(!TextUtils.isEmpty(errMsg)){
                json.put("err_msg",errMsg);
            }
            MineRely.sensorsTrack("popup_Toast", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must be called before show for the exposure event to carry these; with page still null,
     * Android's JSONObject.put removes the key instead of storing it.
     */
    public void setEventParams(String page, String position) {
        this.page = page;
        this.position = position;

    }
    private void logEvent(final String tag,final String message) {
    }


}
