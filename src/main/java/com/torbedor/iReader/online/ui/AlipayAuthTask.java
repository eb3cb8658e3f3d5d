package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay sign-in. The Alipay SDK is not part of this build, so an authorisation ends as cancelled
 * by the user (resultStatus 6001), reported on the main thread.
 */
public class AlipayAuthTask {

    /** 支付宝返回码：用户取消 */
    public static final String RESULT_CANCELED = "6001";

    public interface OnAuthResultListener {
        void onAuthResult(Map<String, String> result);
    }

    private final OnAuthResultListener mListener;

    public AlipayAuthTask(OnAuthResultListener listener) {
        mListener = listener;
    }

    /**
     * @param authInfo 服务器签好的授权参数
     */
    public void authorize(Activity activity, String authInfo) {
        final Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_CANCELED);
        result.put("memo", "用户取消");
        result.put("result", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAuthResult(result);
                }
            }
        });
    }
}
