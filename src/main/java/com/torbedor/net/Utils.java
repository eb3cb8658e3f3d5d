package com.torbedor.net;

/**
 * 网络层的小工具。
 */
public class Utils {

    /**
     * 把 url 整理成可直接打开的形式：去掉首尾空白，空格转成 %20，缺协议时补 http://。
     */
    public static String transformUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim().replace(" ", "%20");
        // Text that is empty after trimming stays empty, with no scheme added.
        if (!u.isEmpty() && !u.contains("://")) {
            u = "http://" + u;
        }
        return u;
    }
}
