/*
 * Shows a cash-withdrawal popup whose content follows status: "nothing" when no WithdrawInfo was
 * given, "normal" before a withdrawal, and "completed" after the server answers it. A weixin or
 * alipay click withdraws at once when that account is already bound. Otherwise weixin goes
 * straight to third-party authorization, while alipay first fetches authorInfo from the server. A
 * successful authorization is sent to the bind endpoint, whose BindAuthorListener stores the
 * account and calls requestWithdraw. show() and dismiss() delegate to DialogMidDrawAdProxy hooks,
 * while showWithTrack and dismissDirect call the Dialog base methods.
 */
package com.torbedor.iReader.read.withdrawal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.dj.cihuai.boxid.BoxIdManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.AccountAuthorizer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.util.AuthBinder;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.task.gold.task.GiftWinConfig;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdAuthor.AuthCallback;
import com.torbedor.iReader.thirdAuthor.AuthResult;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.net.URLEncoder;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCashDialog extends Dialog implements View.OnClickListener, WithdrawClickListener {
    private static final String TAG = "WithDrawCashDialog";
    /**
     * Package-visible so BindAuthorListener can store a bound account; null puts the dialog in the
     * "nothing" state and makes withdraw clicks return early.
     */
    WithdrawInfo withdrawInfo;

    private ImageView closeButton;
    private WithdrawCashLayout layout;
    private View contentView;
    private String page;
    private String position;
    private Activity activity;
    /**
     * Selects what updateContent renders and which content text tracking sends: "normal",
     * "nothing" (no info) or "completed" (set once a withdraw reply with a body arrives).
     */
    private String status = "normal";
    /**
     * Set just before handing over to WithdrawSuccessDialog, so that onDismiss leaves
     * GlobalFieldRely.isShowingGlobalDialog true while the next popup shows.
     */
    private boolean keepGlobalDialogShowing;

    /**
     * When true, a successful withdrawal may open WithdrawSuccessDialog instead of showing the
     * completed state here.
     */
    private boolean giftEnabled;
    /**
     * Only passed on to WithdrawSuccessDialog.
     */
    private int source;

    public WithdrawCashDialog(@NonNull Activity context, WithdrawInfo info, boolean giftEnabled, int source) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = context;
        withdrawInfo = info;
        this.source = source;
        this.giftEnabled = giftEnabled;
        // Status must be settled before initViews, because updateContent runs at its end and reads
        // it.
        if (withdrawInfo == null) {
            status = "nothing";
        }
        initViews(context);
    }

    private void initViews(Activity activity) {
        contentView = View.inflate(activity, R.layout.withdraw_dialog_layout, null);
        closeButton = contentView.findViewById(R.id.Id_withdraw_close_btn);
        layout = contentView.findViewById(R.id.Id_withdraw_content_layout);

        // Outside touches do not close the dialog, and the key listener below consumes the back
        // key, so only the close button, the confirm item or a call to dismiss closes it.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On the reading page the navigation bar is closed, then the activity and layout
                // references are cleared; updateContent checks layout for null, so a late reply
                // after dismissal renders nothing.
                if (PluginRely.isReadingPage() && WithdrawCashDialog.this.activity != null)
                    SystemBarUtil.closeNavigationBar(WithdrawCashDialog.this.activity);
                WithdrawCashDialog.this.activity = null;
                layout = null;
                if (!keepGlobalDialogShowing)
                    GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        closeButton.setOnClickListener(this);
        layout.setWithdrawClickListener(this);

        // Content is rendered here, before onCreate attaches contentView, so the first show
        // already displays the right state.
        updateContent();
    }

    @Override
    public void onWithdrawItemClick(int type) {
        // Taps for which Util.inQuickClick reports true are ignored, as in onClick.
        if (Util.inQuickClick())
            return;
        // Type 3 is the confirm item: it only tracks and dismisses, so it works even with no
        // WithdrawInfo and no network.
        if (type == 3) {
            trackButtonClick("确定");
            dismiss();
            return;
        }
        if (withdrawInfo == null)
            return;
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        // Types 1 (weixin) and 2 (alipay) withdraw immediately when the account is bound; an
        // unbound weixin account goes straight to authorization, and an unbound alipay account
        // first needs authorInfo from the server.
        if (type == 1) {
            trackButtonClick("微信提现");
            if (withdrawInfo.isWeixinBound()) {
                requestWithdraw(type);
            } else {
                bindThirdAuthor("weixin", null);
            }
        } else if (type == 2) {
            trackButtonClick("支付宝提现");
            if (withdrawInfo.isAlipayBound()) {
                requestWithdraw(type);
            } else {
                fetchAlipayAuthorInfo();
            }
        }
    }

    /**
     * Page and position are copied into every tracking event, so call this before show if
     * popup_Window should carry them.
     */
    public void setTrackInfo(String page, String position) {
        this.page = page;
        this.position = position;
    }

    /**
     * Each part starts with &, so it extends the query already in withdrawInfo.baseUrl. For
     * baseUrl "B" and type 2 the result is
     * "B&type=alipay&userId=<alipayUserId>&nick=<alipayNick>&source=client_express", plus
     * &smboxid=<encoded id> when BoxIdManager returns one.
     */
    private String buildRequestUrl(int type) {
        StringBuilder builder = new StringBuilder();
        builder.append(withdrawInfo.baseUrl);
        if (type == 1) {
            builder.append("&type=").append("weixin");
            builder.append("&userId=").append(withdrawInfo.weixinUserId);
            builder.append("&nick=").append(withdrawInfo.weixinNick);
        } else if (type == 2) {
            builder.append("&type=").append("alipay");
            builder.append("&userId=").append(withdrawInfo.alipayUserId);
            builder.append("&nick=").append(withdrawInfo.alipayNick);
        }
        builder.append("&source=client_express");
        String boxId = BoxIdManager.getBoxIdForUpload();
        if (!TextUtils.isEmpty(boxId))
            builder.append("&smboxid=").append(URLEncoder.encode(boxId));
        return builder.toString();
    }

    /**
     * Showing is delegated to DialogMidDrawAdProxy.onShowHook rather than Dialog.show;
     * showWithTrack below does the real show, sets the global-dialog flag and sends popup_Window.
     */
    @Override
    public void show(){
        DialogMidDrawAdProxy.onShowHook(this);
    }

    final void showWithTrack() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackWindowShow();
    }

    /**
     * Click events reuse the popup's page, position and content fields and add the button label.
     */
    private void trackButtonClick(String button) {
        try {
            JSONObject object = buildTrackParams();
            object.put("button", button);
            MineRely.sensorsTrack("click_window", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void trackWindowShow() {
        try {
            MineRely.sensorsTrack("popup_Window", buildTrackParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent as popup_Toast; err_msg is added only on failure with non-empty text, which
     * requestWithdraw takes from the server's desc1.
     */
    private void trackWithdrawResult(boolean success, String error) {
        try {
            JSONObject object = new JSONObject();
            object.put("page", page);
            object.put("position", position);
            object.put("content", "现金提现结果");
            object.put("result", success ? "success" : "fail");
            if (!success && !TextUtils.isEmpty(error))
                object.put("err_msg", error);
            MineRely.sensorsTrack("popup_Toast", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NotNull
    private JSONObject buildTrackParams() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("page", page);
        object.put("position", position);
        //不同状态的监测代码的content字段有一些变化
        if (status == "nothing") {
            object.put("content", "无现金提现消息展示");
        } else {
            object.put("content", "现金提现消息展示");
        }
        return object;
    }

    /**
     * 刷新悬浮窗内容
     */
    private void updateContent() {
        // Returns quietly once onDismiss has cleared layout; "completed" shows withdrawInfo.desc,
        // and any status other than "nothing" shows the amount text with the bind and gift flags.
        if (layout != null) {
            switch (status) {
                case "nothing":
                    layout.showEmpty();
                    break;
                case "completed":
                    layout.showCompleted(withdrawInfo.desc);
                    break;
                default:
                    layout.showNormal(withdrawInfo.cashAmountText, withdrawInfo.bindFlag, withdrawInfo.giftFlag);
                    break;
            }
        }
    }

    /**
     * 获取授权信息
     */
    private void fetchAlipayAuthorInfo() {
        // The progress dialog opened here is hidden at the top of the listener for any event.
        APP.showProgressDialog("");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                APP.hideProgressDialog();
                if (event == 0) {
                    APP.showToast(APP.getString(R.string.net_error_tips));
                } else if (event == 5) {
                    try {
                        JSONObject json = new JSONObject((String) obj);
                        int code = json.optInt("code");
                        JSONObject body = json.optJSONObject("body");
                        // Only code 0 with a non-empty authorInfo continues to alipay
                        // authorization, posted to the UI thread; any other reply, including a
                        // missing body, shows the server msg or the generic network tip.
                        if (code == 0 && body != null) {
                            String authorInfo = body.optString("authorInfo");
                            if (!TextUtils.isEmpty(authorInfo)) {
                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindThirdAuthor("alipay", authorInfo);
                                    }
                                });
                                return;
                            }
                        }
                        showErrorMessage(json);
                    } catch (Exception e) {
                        APP.showToast(APP.getString(R.string.net_error_tips));
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_GET_ALI_AUTHOR_INFO));
    }

    /**
     * Http请求 绑定授权信息
     *
     * @param params params
     * @param type   1:微信 2:支付宝
     */
    private void requestBindAuthor(String params, int type) {
        // params already holds the &-prefixed type and code fields built in bindThirdAuthor;
        // BindAuthorListener then stores the account on success and calls requestWithdraw.
        APP.showProgressDialog("");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new BindAuthorListener(this, type));
        channel.getUrlString(URL.appendURLParam(URL.URL_BIND_AUTHOR_INFO) + params);
    }

    /**
     * 接口请求提现操作
     *
     * @param type 1:微信 2:支付宝
     */
    final void requestWithdraw(int type) {
        APP.showProgressDialog("");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                APP.hideProgressDialog();
                if (event == 0) {
                    APP.showToast(APP.getString(R.string.net_error_tips));
                } else if (event == 5) {
                    try {
                        JSONObject json = new JSONObject((String) obj);
                        int code = json.optInt("code");
                        JSONObject body = json.optJSONObject("body");
                        // An empty body is treated as failure without changing status; with a body
                        // the withdrawal is reported as finished either way, and success needs
                        // code 0 plus a non-empty orderNo.
                        if (body == null || body.length() <= 0) {
                            showErrorMessage(json);
                            return;
                        }
                        if (withdrawInfo != null)
                            withdrawInfo.desc = body.optString("desc1");
                        String orderno = body.optString("orderNo");
                        boolean isSuccess = false;
                        if (code == 0 && !TextUtils.isEmpty(orderno)) {
                            isSuccess = true;
                            // Announces a successful withdrawal through a local broadcast.
                            PluginRely.sendLocalBroadcast("dj.action.redenvelopes.withdraw");
                        }
                        // Status becomes "completed" even on failure, so updateContent then shows
                        // the server's desc1 text instead of the normal content.
                        status = "completed";
                        trackWithdrawResult(isSuccess, withdrawInfo.desc);
                        final boolean finalIsSuccess = isSuccess;
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success hands over to WithdrawSuccessDialog only when gifts are
                                // enabled, GoldHelper.giftWinConfig has type 1 and the current
                                // activity exists and is not finishing; otherwise this dialog just
                                // refreshes to the completed state.
                                if (finalIsSuccess && giftEnabled) {
                                    GiftWinConfig giftWinConfig = GoldHelper.giftWinConfig;
                                    if (giftWinConfig != null && giftWinConfig.getType() == 1) {
                                        Activity activity = PluginRely.getCurrActivity();
                                        if (activity == null || activity.isFinishing()) {
                                            updateContent();
                                            return;
                                        }

                                        keepGlobalDialogShowing = true;
                                        WithdrawSuccessDialog withdrawSuccessDialog = new WithdrawSuccessDialog(PluginRely.getCurrActivity(), withdrawInfo.amount, source);
                                        withdrawSuccessDialog.show();
                                        dismiss();
                                        return;
                                    }
                                }

                                updateContent();
                            }
                        });
                    } catch (Exception e) {
                        APP.showToast(APP.getString(R.string.net_error_tips));
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(buildRequestUrl(type)));
    }

    /**
     * 获取授权信息
     *
     * @param authorInfo authorInfo
     */
    private void bindThirdAuthor(String type, String authorInfo) {
        // Authorization runs with login type 2; for alipay, authorInfo is the server string from
        // fetchAlipayAuthorInfo, and for weixin it is null.
        AccountAuthorizer authorizer = new AccountAuthorizer(null);
        authorizer.setLoginType(2);
        authorizer.setAuthCallback(new AuthCallback() {
            @Override
            public void onResult(final String platform, int resultType, AuthResult authResult, String errorMsg) {
                // Result type 2 or 3, or a missing result, counts as not authorized; the hint
                // toast is run through AuthBinder.runWhenNotAlipayOrReady, keyed by platform.
                if (resultType == 2 || resultType == 3 || authResult == null) {
                    // 授权未成功
                    AuthBinder.runWhenNotAlipayOrReady(platform, new Runnable() {
                        @Override
                        public void run() {
                            if (platform.equalsIgnoreCase("weixin"))
                                APP.showToast("请授权微信客户端");
                            else if (platform.equalsIgnoreCase("alipay"))
                                APP.showToast("请授权支付宝客户端");
                        }
                    });
                }
                // Only result type 1 leads to binding. Weixin sends its openId as uid and its
                // accessToken as code. For alipay the accessToken is parsed by
                // GoldUtil.parseAuthParams and only its auth_code goes on as code, giving
                // "&type=alipay&code=<auth_code>" with type 2.
                if (resultType == 1) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("&type=").append(platform);
                    int type = 1;
                    if (platform.equalsIgnoreCase("weixin")) {
                        type = 1;
                        builder.append("&uid=").append(Util.urlEncode(authResult.openId));
                        builder.append("&code=").append(Util.urlEncode(authResult.accessToken));
                    } else if (platform.equalsIgnoreCase("alipay")) {
                        type = 2;
                        Map<String, String> model = GoldUtil.parseAuthParams(authResult.accessToken);
                        builder.append("&code=").append(Util.urlEncode(model.get("auth_code")));
                    }
                    final int finalType = type;
                    AuthBinder.runWhenNotAlipayOrReady(platform, new Runnable() {
                        @Override
                        public void run() {
                            requestBindAuthor(builder.toString(), finalType);
                        }
                    });
                }
            }
        });
        authorizer.startAuthorize(APP.getAppContext(), authorInfo, type);
    }

    /**
     * Quick repeated clicks are still reported to the analytics helper but otherwise ignored; only
     * the close button has an action.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == closeButton) {
            trackButtonClick("关闭");
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night-mode image can be set before the view is attached, because closeButton already
        // exists once initViews has run in the constructor.
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeButton);
        }
        setContentView(contentView);
    }

    /**
     * Shows the server's msg field, or the generic network tip when msg is missing or empty.
     */
    final void showErrorMessage(JSONObject json) {
        String msg = json.optString("msg");
        APP.showToast(TextUtils.isEmpty(msg) ? APP.getString(R.string.net_error_tips) : msg);
    }

    /**
     * Dismisses through Dialog.dismiss directly, bypassing the proxy hook.
     */
    final void dismissDirect() {
        super.dismiss();
    }

    /**
     * Like show, dismissing is delegated to DialogMidDrawAdProxy.onDismissHook.
     */
    @Override
    public void dismiss() {
        DialogMidDrawAdProxy.onDismissHook(this);
    }


}
