// Stand-in for the WeChat open SDK's business-view messages (WeChat is not installed here).
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXOpenBusinessView {
    public static class Resp extends BaseResp {
        public String businessType;
        public String extMsg;

        @Override
        public int getType() {
            return 26;
        }
    }
}
