// Stand-in for the WeChat open SDK factory: WeChat is not installed, so nothing is sent and no intent carries a reply.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NotInstalledApi(appId);
    }

    /**
     * Every call fails even where WeChat is installed, unlike the WeChat SDK, whose API checks the
     * device.
     */
    private static class NotInstalledApi implements IWXAPI {
        private String appId;

        NotInstalledApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
