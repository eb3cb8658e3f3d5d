package com.torbedor.iReader.Platform.Share;

/**
 * 打开分享卡片的一方；UIShareCard 持有它，卡片本身不回调它
 */
public class ShareCardController {
}
