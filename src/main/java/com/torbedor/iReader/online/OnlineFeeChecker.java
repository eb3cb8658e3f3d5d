/*
 * Asks the server whether a book needs a fee and, when it does, opens ActivityFee with the
 * returned page address. It asks at most once per book id for the life of the process, unless a
 * request fails. check marks the id in mChecked under the set's own lock and fires an HttpChannel
 * request. The listener then either forgets the id on failure, so a later check retries, or hands
 * the response text to onFeeInfo. onFeeInfo posts the activity start to the UI thread.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * When an online book's chapters are being fetched, asks the app server about the book's fee
 * (once per book and run); when the server says the user has to order, the order page opens. The
 * server decides; nothing here lets a chapter through.
 */
public class OnlineFeeChecker {

    private static final OnlineFeeChecker INSTANCE = new OnlineFeeChecker();

    /**
     * Ids already asked for or still in flight. check callers and the HTTP listener both use this
     * set, so every access synchronizes on it.
     */
    private final Set<Integer> mChecked = new HashSet<>();

    public static OnlineFeeChecker getInstance() {
        return INSTANCE;
    }

    private OnlineFeeChecker() {
    }

    public void check(final int bookId) {
        synchronized (mChecked) {
            // add returns false for a repeated id; together with the non-positive check, this
            // makes duplicate and invalid ids no-ops. The lock is released before the network
            // call.
            if (bookId <= 0 || !mChecked.add(bookId)) {
                return;
            }
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                // Only two event codes are handled: 0 is treated as failure and clears the id, and
                // 5 carries the response body as a String. Any other event leaves the id marked.
                if (event == 0) {
                    // 请求失败：下次再查
                    synchronized (mChecked) {
                        mChecked.remove(bookId);
                    }
                } else if (event == 5) {
                    onFeeInfo((String) data);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_READ_FEE_INFO + "&bid=" + bookId));
    }

    private void onFeeInfo(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject body = root.optJSONObject("body");
            // Nothing opens unless code is exactly 0, body is an object and needFee is true. For
            // example, {"code":0,"body":{"needFee":false}} returns here, and the id stays in
            // mChecked, so the book is not asked about again.
            if (root.optInt("code", -1) != 0 || body == null || !body.optBoolean("needFee", false)) {
                return;
            }
            final String feeUrl = body.optString("feeUrl");
            if (TextUtils.isEmpty(feeUrl)) {
                return;
            }
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = APP.getCurrActivity();
                    if (activity == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, ActivityFee.class);
                    intent.putExtra(ActivityFee.KEY_FEE_URL, feeUrl);
                    // 4096 is the request code that the current activity receives back in
                    // onActivityResult.
                    activity.startActivityForResult(intent, 4096);
                }
            });
        } catch (Exception e) {
            // 响应无法解析：不处理
        }
    }
}
