/*
 * Opens the withdrawal dialog either at once or after fetching its configuration from the server.
 * showWithdrawWhenLoggedIn asks for login first when needed. showWithdrawPopup forwards to
 * showWithdrawOrPopup, which checks network, scene and current activity before choosing a path.
 * The scene "nothing" builds a WithdrawCashDialog with no info straight away; any other non-empty
 * scene requests the popup config, parses it into a WithdrawInfo and shows the dialog on the UI
 * thread. A progress dialog covers the request and is hidden on each HTTP callback.
 */
package com.torbedor.iReader.read.withdrawal;

import android.text.TextUtils;

import com.dj.cihuai.R;
import com.dj.cihuai.boxid.BoxIdManager;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class WithdrawUtil {
    public static final String TAG = "WithDrawUtil";

    /**
     * Used whenever the caller passes a type of zero or below.
     */
    public static final int DEFAULT_TYPE = 1;

    /**
     * @param scene        打开场景
     * @param type         弹窗类型
     * @param keyReferPage 埋点信息
     * @param trackId      埋点信息
     */
    public static void showWithdrawPopup(String scene, int type, String keyReferPage, String trackId) {
        // Always passes keepGlobalDialogShowing as false and dialogSource as 0.
        showWithdrawOrPopup(scene, type, keyReferPage, trackId, false, 0);
    }

    public static void showWithdrawWhenLoggedIn(final String scene, final int type, final String trackKey, final String trackValue) {
        if (PluginRely.isLoginSuccess()) {
            showWithdrawPopup(scene, type, trackKey, trackValue);
        } else {
            // Without a login the popup waits for loginThenRun to run this callback, which replays
            // the same arguments.
            AccountHelper.loginThenRun(APP.getCurrActivity(), new Runnable() {
                @Override
                public void run() {
                    showWithdrawPopup(scene, type, trackKey, trackValue);
                }
            }, 500);
        }
    }

    public static void showWithdrawOrPopup(String scene, int type, String keyReferPage, String trackId,
                                           boolean keepGlobalDialogShowing, int dialogSource) {
        // Checks run in order: no network shows a toast, while an empty scene or no current
        // activity returns silently.
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (TextUtils.isEmpty(scene)) {
            // 如果没有场景，就不出弹窗
            return;
        }
        if (APP.getCurrActivity() == null) {
            return;
        }

        // Only the scene value "nothing" skips the request; the scene string itself is never sent
        // to the server.
        if ("nothing".equals(scene)) {
            // 直出提现弹窗
            WithdrawCashDialog dialog = new WithdrawCashDialog(APP.getCurrActivity(), null, keepGlobalDialogShowing, dialogSource);
            dialog.setTrackInfo(keyReferPage, trackId);
            dialog.show();
        } else {
            // 出 场景弹窗
            if (type <= 0) {
                // For example, a type of 0 or -3 becomes 1 before the request.
                type = DEFAULT_TYPE;
            }
            requestWithdrawPopup(type, keyReferPage, trackId, keepGlobalDialogShowing, dialogSource);
        }
    }

    private static void requestWithdrawPopup(int type, final String trackKey, final String trackValue,
                                             final boolean keepGlobalDialogShowing, final int dialogSource) {
        // Shown before the request starts; every listener call hides it, whatever the event.
        APP.showProgressDialog("");
        HttpChannel httpChannel;
        StringBuilder sbUrl = new StringBuilder(URL.appendURLParam(URL.URL_WITHDRAWAL_POPUP_INIT));
        sbUrl.append("&type=");
        // With type 1 the URL ends in "&type=1", followed by the smboxid parameter when a box id
        // exists.
        sbUrl.append(type);

        String boxId = BoxIdManager.getBoxIdForUpload();
        if (!TextUtils.isEmpty(boxId)) {
            sbUrl.append("&smboxid=");
            // The one-argument URLEncoder.encode uses the platform default charset.
            sbUrl.append(URLEncoder.encode(boxId));
        }

        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object msg) {
                APP.hideProgressDialog();
                // Only events 0 and 5 are acted on: 0 shows a network error toast, and 5 carries
                // the response string in msg.
                if (eventType == 0) {
                    APP.showToast(APP.getString(R.string.net_error_tips));
                } else if (eventType == 5) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg);
                        int code = jsonObject.optInt("code");
                        JSONObject body = jsonObject.optJSONObject("body");
                        // A non-zero code or a missing body shows the server's msg, or the generic
                        // error text when msg is empty.
                        if (code == 0 && body != null) {
                            WithdrawInfo info = parseConfig(body);
                            // parseConfig returns null when config is absent or empty, and the
                            // dialog then gets null info, as on the "nothing" path.
                            showDialogOnUiThread(info, trackKey, trackValue, keepGlobalDialogShowing, dialogSource);
                        } else {
                            String msg_ = jsonObject.optString("msg");
                            APP.showToast(TextUtils.isEmpty(msg_) ? APP.getString(R.string.net_error_tips) : msg_);
                        }
                    } catch (Exception e) {
                        APP.showToast(APP.getString(R.string.net_error_tips));
                    }
                }
            }
        });
        httpChannel.getUrlString(sbUrl.toString());
    }

    /**
     * Reads config and bindInfo with opt getters, so missing keys give 0, empty strings, false, or
     * NaN for money. Returns null when config is missing or has no keys, and reads bindInfo only
     * when config is present.
     */
    private static WithdrawInfo parseConfig(JSONObject body) {
        WithdrawInfo info = null;
        JSONObject config = body.optJSONObject("config");
        if (config != null && config.length() > 0) {
            info = new WithdrawInfo();
            info.cashType = config.optInt("type");
            info.cashAmountText = config.optString("text");
            info.baseUrl = config.optString("url");
            info.amount = config.optDouble("money");
            JSONObject jsonObject = config.optJSONObject("method");
            if (jsonObject != null) {
                info.bindFlag = jsonObject.optBoolean("weixin");
                info.giftFlag = jsonObject.optBoolean("alipay");
            }
            JSONObject bindInfo = body.optJSONObject("bindInfo");
            if (bindInfo != null) {
                info.weixinUid = bindInfo.optString("user");
                info.weixinUserId = bindInfo.optString("wechatId");
                info.weixinNick = bindInfo.optString("wechatName");
                info.alipayUserId = bindInfo.optString("aliId");
                info.alipayNick = bindInfo.optString("aliName");
                info.extraText = bindInfo.optString("pkgName");
                info.extraInfo = bindInfo.optString("preType");
                info.orderId = bindInfo.optString("defaultMethod");
            }
        }
        return info;
    }

    /**
     * Same as the request path's display step, but always with keepGlobalDialogShowing false and
     * dialogSource 0.
     */
    private static void showConfigDialog(WithdrawInfo info, String trackKey, String trackValue) {
        showDialogOnUiThread(info, trackKey, trackValue, false, 0);
    }

    private static void showDialogOnUiThread(final WithdrawInfo info, final String trackKey, final String trackValue,
                                             final boolean keepGlobalDialogShowing, final int dialogSource) {
        // Builds the dialog on the UI thread. The current activity is checked again because it may
        // be gone by the time the response arrives.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (APP.getCurrActivity() == null) {
                    return;
                }
                WithdrawCashDialog dialog = new WithdrawCashDialog(APP.getCurrActivity(), info, keepGlobalDialogShowing, dialogSource);
                dialog.setTrackInfo(trackKey, trackValue);
                dialog.show();
            }
        });
    }
}
