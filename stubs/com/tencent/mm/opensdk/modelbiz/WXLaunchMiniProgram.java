// Stand-in for the WeChat open SDK's mini-program launch messages (WeChat is not installed here).
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXLaunchMiniProgram {
    public static class Resp extends BaseResp {
        public String extMsg;

        @Override
        public int getType() {
            return 19;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_launch_wxminiprogram_ext_msg", extMsg);
        }
    }
}
