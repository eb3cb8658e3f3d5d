package com.torbedor.net;

/**
 * HttpsChannel 的回调：0 出错，5 返回字符串。
 */
public interface OnHttpsEventListener {
    void onHttpEvent(int event, Object data);
}
