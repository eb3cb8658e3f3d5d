/*
 * Re-registers the app with WeChat through WxApiHelper when WeChat broadcasts its refresh action.
 * A null, empty or different action is ignored.
 */
package com.vellelor.iReader.dj.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.thirdAuthor.WxApiHelper;
import com.torbedor.iReader.tools.STR;

public class WxRegisterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (STR.isEmptyNull(action))
            return;
        if (action.equals("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")) {
            //To register app
            WxApiHelper.createRegisteredApi(context);
        }

    }
}
