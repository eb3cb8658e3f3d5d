/*
 * Receives callbacks from WeChat and routes them. onCreate and onNewIntent pass the intent to the
 * API object from WxApiHelper.createRegisteredApi, whose handleIntent calls onReq for requests
 * from WeChat and onResp for results of this app's calls. Requests either return to
 * WelcomeActivity or open ShowFromWXActivity. Responses go to the ad proxy, a pending
 * merchant-transfer callback, ThirdAuthHelper or the Share singleton, and then the activity
 * finishes.
 */
package com.vellelor.iReader.dj.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.dj.cihuai.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.WXJSHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.ShowFromWXActivity;
import com.torbedor.iReader.thirdAuthor.WxApiHelper;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.tools.LOG;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxApiHelper.createRegisteredApi(getApplicationContext()).handleIntent(getIntent(), this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent below would still return the first intent, and the old
        // callback would be handled a second time.
        setIntent(intent);
        WxApiHelper.createRegisteredApi(getApplicationContext()).handleIntent(getIntent(), this);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    public void onReq(BaseReq baseReq) {
        // Type 3 goes back to the welcome screen and finishes. Type 4 opens the message screen but
        // leaves this activity open, as does any other type.
        switch (baseReq.getType()) {
            case 3:
                backToWelcome();
                break;
            case 4:
                showFromWx((ShowMessageFromWX.Req) baseReq);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Mini-program launch results are copied into a Bundle and forwarded to AdProxy.transact
        // with the transact_command key added. If the factory returns no proxy, the result is
        // dropped.
        if (baseResp != null && 19 == baseResp.getType()) {
            WXLaunchMiniProgram.Resp res = (WXLaunchMiniProgram.Resp) baseResp;
            Bundle bundle = new Bundle();
            res.toBundle(bundle);
            AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
            if (adProxy != null) {
                bundle.putString("transact_command", "response_mini_program");
                adProxy.transact(bundle, null);
            }
        } else if (baseResp != null && 26 == baseResp.getType()) {
            // The instanceof check guards the cast. A type-26 response of another class is
            // ignored, but the activity still finishes below.
            if (baseResp instanceof WXOpenBusinessView.Resp) {
                WXOpenBusinessView.Resp resp = (WXOpenBusinessView.Resp) baseResp;
                String businessType = resp.businessType;
                String msg = resp.extMsg;
                if (PluginRely.isDebuggable()) {
                    LOG.E("mWebView", "requestMerchantTransfer wechat type = " + businessType + " , msg = " + msg);
                }
                if ("requestMerchantTransfer".equalsIgnoreCase(businessType)) {
                    WXJSHelper wxHelper = WXJSHelper.INSTANCE;
                    if (wxHelper.getMRequestMerchantTransferCallback() != null) {
                        wxHelper.getMRequestMerchantTransferCallback().callback(msg);
                    }
                    // The callback is cleared even when none was set, so a later response cannot
                    // reach a stale one.
                    wxHelper.clearRequestMerchantTransferCallback();
                }
            }
        } else if (!ThirdAuthHelper.handleAuthResp(baseResp)) {
            String result = "跳转失败";
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = Share.getInstance().isShareWx() ? APP.getString(R.string.share_success) : "跳转成功";
                    Share.getInstance().onShareWxSuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = APP.getString(R.string.user_cancel);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                default:
                    // Denied, unsupported and unlisted codes all give the failure text.
                    result = Share.getInstance().isShareWx() ? APP.getString(R.string.share_fail) : "跳转失败";
                    break;
            }

            // Every outcome records the raw errCode on Share and recycles Share before the toast
            // is shown.
            Share.getInstance().setSharedStatus(baseResp.errCode);
            Share.getInstance().recycle();
            APP.showToast(result);
        }

        // Every response path reaches this line, so the activity never stays open after handling a
        // result.
        finish();
    }

    private void backToWelcome() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 展示微信传来的消息
     */
    private void showFromWx(ShowMessageFromWX.Req resp) {
        ShowFromWXActivity.start(this, resp);
    }


}
