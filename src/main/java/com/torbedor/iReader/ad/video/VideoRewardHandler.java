/*
 * Sends one request_video_unlock command with the chapter id, chapter count and tactic position to
 * the ad module and maps the reply Bundle onto UnlockCallback. Without a module, onFail with
 * CODE_NO_AD_MODULE is posted to the main thread. A null callback makes both paths silent.
 */
package com.torbedor.iReader.ad.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * 看完激励视频后的章节解锁。奖励由广告模块校验并向服务端领取；广告模块不在时解锁失败。
 */
public class VideoRewardHandler {

    public interface UnlockCallback {
        void onFail(int code, String message);

        void onSuccess(int chapterUnlockSize);
    }

    /** 没有广告模块，无法校验奖励 */
    public static final int CODE_NO_AD_MODULE = -1;

    private VideoRewardHandler() {
    }

    public static void requestUnlock(String chapterId, int unlockNums, String position, final UnlockCallback callback) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy == null) {
            if (callback != null) {
                // Posted rather than called directly, so onFail runs after requestUnlock has
                // returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(CODE_NO_AD_MODULE, "no ad module");
                    }
                });
            }
            return;
        }
        Bundle params = new Bundle();
        params.putString("transact_command", "request_video_unlock");
        params.putString("param_extra_reward_video_unlock_chapter_id", chapterId);
        params.putInt("param_unlock_chapter_nums", unlockNums);
        params.putString("param_video_tactic_pos", position);
        // The reply is not moved to the main thread here, so UnlockCallback runs on whatever
        // thread the module replies on.
        proxy.transact(params, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... params) {
                if (callback == null) {
                    return;
                }
                // Example: result true with param_unlock_chapter_size 3 calls onSuccess(3); a
                // missing size gives 0.
                if (bundle != null && bundle.getBoolean("result", false)) {
                    callback.onSuccess(bundle.getInt("param_unlock_chapter_size", 0));
                } else {
                    // A null reply is reported like a missing module, as -1 with a null message; a
                    // reply lacking code also gives -1.
                    callback.onFail(bundle == null ? CODE_NO_AD_MODULE : bundle.getInt("code", CODE_NO_AD_MODULE),
                            bundle == null ? null : bundle.getString("msg"));
                }
            }
        });
    }
}
