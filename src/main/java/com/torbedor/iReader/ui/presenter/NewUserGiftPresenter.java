/*
 * Fetches a cold-start configuration at most once per process run, passes its chapter-end,
 * paragraph and surprise red-packet sections to ReadTaskManager, and decides whether to show the
 * new-user red-packet dialog on the main tab. onCreate registers an account callback, and
 * onViewCreated posts requestColdStart after a delay. The response handler builds a NewUsrGiftData
 * and moves to the UI thread to call showGiftDialogIfAllowed. That method stores the data, then
 * runs the view, activity, global-dialog and tab checks before showing the dialog. The static
 * coldStartRequested flag is shared by every instance and is cleared only by the account-change
 * callback.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.dialog.NewUsrGiftDialog;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.WelfareABUtil;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

public class NewUserGiftPresenter extends FragmentPresenter<MainTabFragment> {


    private static final String TAG = "new_user_gift";
    /**
     * Only the setter and getter touch this flag; nothing in this class reads it to decide
     * anything.
     */
    private boolean showGift = false;
    /**
     * Static, so the once-per-run guard outlives any single presenter instance;
     * onAfterAccountChange resets it to allow a new request.
     */
    private static boolean coldStartRequested = false;


    /**
     * Checks run in order and the first match wins. Tab type two gives true unless this is the
     * first start. Tab type one gives true only when goTab, the toufang flag and
     * bookRackPopupBlocked are all false. For example, tab one with goTab=false, toufang=false and
     * bookRackPopupBlocked=true returns false.
     */
    private boolean canShowGiftDialog(FragmentActivity activity, boolean bookRackPopupBlocked) {
        if (!(activity instanceof ActivityBookShelf)) {
            LOG.D(TAG, "不在主页面");
            return false;
        }
        if (GlobalFieldRely.isShowingGlobalDialog) {
            LOG.D(TAG, "存在其他弹窗");
            return false;
        }
        if (MainTabConfig.isCurrentTabTypeTwo() && !MineRely.isFirstStart()) {
            LOG.D(TAG, "福利页弹出");
            return true;
        }
        // These two values are only logged; the condition below queries WelfareABUtil again.
        boolean goTab = WelfareABUtil.goTab();
        boolean toufangBook = WelfareABUtil.INSTANCE.getHasToufangBook();
        LOG.D(TAG, "网赚:" + goTab + ",投放:" + toufangBook);
        if (MainTabConfig.isCurrentTabTypeOne()
                && !WelfareABUtil.goTab()
                && !WelfareABUtil.INSTANCE.getHasToufangBook()
                && !bookRackPopupBlocked) {
            LOG.D(TAG, "书城弹出");
            return true;
        }
        LOG.D(TAG, "不满足页面条件,不弹窗 首次启动在福利页 或者 书城有投放或网赚或有其他弹窗");
        return false;
    }

    /**
     * 请求冷启动配置（章节完成奖励、段评配置、惊喜红包、新人红包），每次冷启动只请求一次
     */
    private void requestColdStart() {

        if (coldStartRequested) {
            LOG.W(TAG, "冷启动请求，已经触发过请求了,本次冷启动不再请求");
            return;
        }
        boolean isShowingGlobalDialog = GlobalFieldRely.isShowingGlobalDialog;
        // A default of 1 means a missing key counts as "still needs to receive", so new installs
        // ask for the gift.
        int receiveStatus = SPHelperTemp.getInstance().getInt("sp_key_new_usr_gift_receive_status", 1);
        boolean isNeedReceive = receiveStatus == 1;
        if (!isNeedReceive) {
            LOG.D(TAG, "冷启动请求：已经领取过弹窗奖励，不再显示新人红包弹窗,本次冷启动不再请求：" + receiveStatus);
        }

        // 冷启动接口标记
        boolean isColdStartTaskShow = false;
        // The stored timestamp defaults to 0, which is never the same day as the current time, so
        // a first run falls through to the else branch.
        if (DATE.isSameDayOfMillis(SPHelperTemp.getInstance().getLong("sp_key_show_new_usr_gift_dialog_timestamp", 0L), PluginRely.getServerTimeOrPhoneTime())) {
            LOG.D(TAG, "冷启动请求：bookshelf位置，今日已经显示过弹窗，不再显示新人红包弹窗，本次冷启动不再请求");
        } else {
            // The gift parameter is requested only when the dialog has not been shown today and
            // the reward is still unclaimed.
            isColdStartTaskShow = isNeedReceive;
        }
        HttpChannel httpChannel = new HttpChannel();
        // The global-dialog flag is captured at request time and reaches the response handler as a
        // parameter, so a dialog opened while the request is in flight is not reflected in it.
        httpChannel.setOnHttpEventListener((channel, code, result) -> onColdStartResponse(isShowingGlobalDialog, channel, code, result));
        StringBuilder url = new StringBuilder();
        // Produces the query fragment "task_type=1021,1020,1039", which is appended directly to
        // URL_COLD_START_CONFIG before the common parameters are added.
        url.append("task_type=").append(1021)
                .append(",").append(1020)
                .append(",").append(1039);

        if (isColdStartTaskShow) {
            url.append("&new_user_gifts=1");
        }
        String finalUrl = PluginRely.appendURLParam(URL.URL_COLD_START_CONFIG + url);
        LOG.D(TAG, "冷启动请求:弹窗配置：" + finalUrl);
        // The flag is set before the request is sent, so a failed or pending request still blocks
        // further requests until an account change.
        coldStartRequested = true;
        httpChannel.getUrlString(finalUrl);
    }

    private void sendColdStartFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action_cold_config_finish");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    /**
     * A fixed fallback gift shown on both pages, with hard-coded cash amounts and no jump URL or
     * chapter count.
     */
    private NewUsrGiftData createDefaultGift() {
        NewUsrGiftData giftData = new NewUsrGiftData();
        giftData.setShowPosition("allPage");// 书城和福利页都显示
        giftData.setMaxCash(4.3f);
        giftData.setMonthMaxCash(181.6f);
        return giftData;
    }

    /**
     * A rspCode of 0 only sends the finish broadcast. A rspCode of 5 sends the broadcast first and
     * then parses rspData. Any other code does nothing. Any exception while parsing ends the
     * handling with no further effect.
     */
    private void onColdStartResponse(boolean isShowingGlobalDialog, AbsHttpChannel channel, int rspCode, Object rspData) {
        if (rspCode == 0) {
            sendColdStartFinishBroadcast();
        } else if (rspCode == 5) {
            try {
                sendColdStartFinishBroadcast();
                JSONObject jsonObject = new JSONObject(String.valueOf(rspData));
                // -1 when "code" is absent, so only an explicit 0 continues.
                final int code = jsonObject.optInt("code", -1);
                LOG.D(TAG, "冷启动请求结果：" + jsonObject);
                if (code == 0) {
                    JSONObject body = jsonObject.optJSONObject("body");
                    // Without a body, none of the configs below are parsed.
                    if (body == null) return;
                    NewUsrGiftData giftData;
                    // 章节完成奖励
                    ReadTaskManager.getInstance().parseChapterEndTask(body.optJSONObject("chapter_end"));
                    // 段评配置
                    ReadTaskManager.getInstance().parseParagraphCoinConfig(body.optJSONObject("paragraph_end"));
                    // 惊喜红包
                    ReadTaskManager.getInstance().parseSurpriseRedPacket(body.optJSONObject("surprise_red_packet"));

                    // 新人红包
                    if (body.has("new_user_gift")) {
                        // When "new_user_gift" exists but is not a JSON object, this is null and
                        // the else branch handles it.
                        JSONObject giftTask = body.optJSONObject("new_user_gift");
                        if (giftTask != null) {
                            boolean apiIsShow = giftTask.optBoolean("is_show");
                            if (apiIsShow) {
                                giftData = new NewUsrGiftData();
                                giftData.setShowPosition(giftTask.optString("show_position"));
                                // Positions other than "allPage" and "bookshelf" end the handler
                                // here, so no dialog appears on this page.
                                if (!"allPage".equals(giftData.getShowPosition()) && !"bookshelf".equals(giftData.getShowPosition())) {
                                    LOG.D(TAG, "冷启动请求：配置返回不在书城书架显示，所以当前位置不显示");
                                    return;
                                }
                                // optDouble yields NaN for a missing key, and that value is passed
                                // to the setter unchanged.
                                giftData.setMaxCash(giftTask.optDouble("max_cash"));
                                giftData.setMonthMaxCash(giftTask.optDouble("all_cash"));
                                giftData.setJumpUrl(giftTask.optString("redirect_url"));
                                giftData.setChapterNum(giftTask.optInt("chapter_val"));

                                // Only the server-approved path marks the data as show=true; the
                                // A/B and fallback paths leave it unset.
                                giftData.setShow(true);

                                // Dialogs must be created on the main thread, so the show call is
                                // posted there from the HTTP callback.
                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The captured global-dialog flag becomes showRackDialog,
                                        // which in turn is bookRackPopupBlocked in
                                        // canShowGiftDialog.
                                        showGiftDialogIfAllowed(giftData, isShowingGlobalDialog);
                                    }
                                });
                            } else if (!apiIsShow && Account.getInstance().getAbTestNames().contains("fffffff")) {
                                giftData = new NewUsrGiftData();
                                giftData.setShowPosition(giftTask.optString("show_position"));
                                if (!"allPage".equals(giftData.getShowPosition()) && !"bookshelf".equals(giftData.getShowPosition())) {
                                    LOG.D(TAG, "冷启动请求：配置返回不在书城书架显示，所以当前位置不显示");
                                    return;
                                }
                                giftData.setMaxCash(4.3f);
                                giftData.setMonthMaxCash(181.6f);
                                giftData.setJumpUrl(giftTask.optString("redirect_url"));
                                giftData.setChapterNum(giftTask.optInt("chapter_val"));

                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGiftDialog(giftData);
                                    }
                                });

                            }
                        } else {
                            // This branch logs as if the server refused the gift, yet it runs only
                            // when the key is present without an object value.
                            LOG.D(TAG, "冷启动请求：接口返回要求不显示新人红包弹窗：" + String.valueOf(giftTask));
                            LOG.D(TAG, "冷启动请求：尝试校验是用户是否同意隐私协议 ：" + PluginRely.isAllowPrivacyAndAgreement());
                            // The default gift is shown only to users who have not agreed to the
                            // privacy terms.
                            if (!PrivacyDialogs.isUserAgreedPrivacy()) {
                                LOG.D(TAG, "用户没有同意隐私协议 ，展示默认兜底红包");
                                NewUsrGiftData giftData_ms = createDefaultGift();
                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGiftDialog(giftData_ms);
                                    }
                                });
                            }
                        }

                    }
                }

            }

            catch (Exception ignored) {
            }

        }

    }


    public void setShowGift(boolean showGift) {
        this.showGift = showGift;
    }

    /**
     * 展示弹窗
     *
     * @param giftData 弹窗数据
     */
    public void showGiftDialog(NewUsrGiftData giftData) {
        showGiftDialogIfAllowed(giftData, false);
    }

    /**
     * 展示弹窗，并根据书架是否已经有一个弹出窗 是否弹出新人红包弹窗(书城/书架 位置才有)
     *
     * @param giftData       弹窗数据
     * @param showRackDialog 书架窗已经弹出
     */
    public void showGiftDialogIfAllowed(NewUsrGiftData giftData, boolean showRackDialog) {

        // The gift data is stored in ReadTaskManager before any check, so it stays available even
        // when the dialog is not shown.
        ReadTaskManager.getInstance().setNewUsrGiftData(giftData);

        // allowShowWithoutView returns false here, so an attached view is required; a subclass can
        // override it to relax this.
        if (!isViewAttached() && !allowShowWithoutView()) {
            LOG.D(TAG, "当前页面isViewAttached = false");
            return;
        }
        FragmentActivity activity = getView().getActivity();
        if (activity == null || activity.isFinishing()) {
            LOG.D(TAG, "activity == null || activity.isFinishing(),不弹窗");
            return;
        }
        if (GlobalFieldRely.isShowingGlobalDialog) {
            LOG.D(TAG, "存在其他弹窗 不弹出");
            return;
        }
        // The source is always "bookshelf", whichever tab passes the check.
        if (canShowGiftDialog(activity, showRackDialog)) {
            NewUsrGiftDialog hb = new NewUsrGiftDialog(activity);
            hb.bindData(giftData);
            hb.setSource("bookshelf");
            hb.show();
        }
    }


    public boolean getShowGift() {
        return showGift;
    }

    /**
     * 账户切换完成后重新请求冷启动配置
     */
    private IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {

        @Override
        public boolean onBeforeAccountChange(String thirdFrom, String thirdId) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String thirdFrom, String thirdId) {
            // A detached presenter ignores the change. Otherwise the static guard is cleared, so
            // the next request is actually sent.
            if (!isViewAttached()) return false;
            coldStartRequested = false;
            requestColdStart();
            return false;
        }
    };

    public NewUserGiftPresenter(MainTabFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.getInstance().addAccountChangeCallback(accountChangeCallback);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Waits 3000 ms on the app's first start and posts with no delay otherwise; either way the
        // request runs asynchronously via the handler.
        long delayTime = MineRely.isFirstStart() ? 3000 : 0;
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 发起冷启动
                requestColdStart();
            }
        }, delayTime);
    }

    /**
     * Returning false makes showGiftDialogIfAllowed require an attached view.
     */
    public boolean allowShowWithoutView() {
        return false;
    }
}
