// Stand-in for the WeChat open SDK's app-extend media object (WeChat is not installed here).
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
