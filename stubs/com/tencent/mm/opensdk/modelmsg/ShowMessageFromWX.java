// Stand-in for the WeChat open SDK's show-message request (WeChat is not installed here).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class ShowMessageFromWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return 4;
        }
    }
}
