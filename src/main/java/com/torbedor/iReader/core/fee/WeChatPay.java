/*
 * Builds a WeChat payment request from server JSON and hands it to the WeChat open SDK.
 * initFormJson fills the fields and returns false if a required key is missing, so exec should
 * follow only a successful parse. exec checks that the app is installed and that its API level
 * meets a fixed minimum. It then sends the PayReq, hides the progress dialog, broadcasts a local
 * payment-trigger action and sets the hot-launch flag.
 */
package com.torbedor.iReader.core.fee;

import android.content.Intent;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.thirdAuthor.WxApiHelper;

import org.json.JSONObject;

public class WeChatPay extends BaseFee {

    private String appId;

    private String appKey;

    private String prepayId;

    private String partnerId;

    private String nonceStr;

    private String packageValue;

    private String timeStamp;

    private String sign;

    @Override
    public boolean initFormJson(JSONObject json) {
        // Posted before any parsing, so even a failed parse sends this message.
        APP.sendEmptyMessage(626);
        String appid = null;
        try {
            // optString yields "" when the key is absent, which triggers the fallback to the
            // registered id for "weixin".
            appid = json.optString("payappid");
            if (TextUtils.isEmpty(appid)) {
                appid = ThirdAuthHelper.getAppId(APP.getAppContext(), "weixin");
            }
            appId = appid;
            // Each getString throws on a missing key, ending the parse with false; payappid is the
            // only optional key.
            appKey = json.getString("appkey");
            nonceStr = json.getString("noncestr");
            packageValue = json.getString("packageStr");
            partnerId = json.getString("partnerid");
            prepayId = json.getString("prepayid");
            timeStamp = json.getString("timestamp");
            sign = json.getString("sign");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void exec() {
        IWXAPI api = WxApiHelper.createRegisteredApi(APP.getAppContext());
        boolean isPaySupported = api.isWXAppInstalled();
        // Both failure paths show a toast and hide the dialog, but send no broadcast and leave the
        // hot-launch flag unset.
        if (!isPaySupported) {
            APP.showToast(R.string.can_not_support_wx_pay2);
            APP.hideProgressDialog();
            return;
        }
        boolean isPayApiSupport = api.getWXAppSupportAPI() >= 570425345;
        if (!isPayApiSupport) {
            APP.showToast(R.string.can_not_support_wx_pay1);
            APP.hideProgressDialog();
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        api.sendReq(req);
        APP.hideProgressDialog();
        Intent intent = new Intent();
        intent.setAction("action_trigger_sdk_payment");
        PluginRely.sendLocalBroadcast(intent);
        // Set only on the path where the request was actually sent.
        APP.isHotLaunchFromPay = true;
    }
}
