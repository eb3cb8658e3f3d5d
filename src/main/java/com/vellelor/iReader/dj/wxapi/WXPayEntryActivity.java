/*
 * Turns WeChat payment results into app-wide broadcasts. The intent is passed to the registered
 * API object, and onResp reacts only to type 5 responses. The activity finishes after any
 * response.
 */
package com.vellelor.iReader.dj.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.ActivityOnlineBase;
import com.torbedor.iReader.thirdAuthor.WxApiHelper;

public class WXPayEntryActivity extends ActivityOnlineBase implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxApiHelper.createRegisteredApi(getApplicationContext()).handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent comes first so that handleIntent sees the new intent and not the one the
        // activity started with.
        WxApiHelper.createRegisteredApi(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == 5) {
            if (baseResp.errCode != 0) {
                Intent intent = new Intent("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL");
                // errCode -2 maps to -9000 and every other non-zero code maps to -8000.
                // OnlineHelper wraps that code in JSON, which is sent with the failure broadcast
                // under KEY_PAY_RESULT_JSON.
                int code = baseResp.errCode == -2 ? -9000 : -8000;
                String resultJson = OnlineHelper.getPayResultJson(code);
                intent.putExtra("KEY_PAY_RESULT_JSON", resultJson);
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK"));
            }
        }
        finish();
    }

}
