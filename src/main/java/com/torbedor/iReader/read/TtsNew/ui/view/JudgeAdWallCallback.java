/*
 * Receives the ad-wall check result and posts an ApplyAdWallStatusTask to the UI thread, because
 * the handling touches views. The task gets this callback and the reply bundle. The three fields
 * carry the target view and the flags that decide whether entrance events are logged.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.os.Bundle;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class JudgeAdWallCallback implements Callback {

    final SoundBottomUnlockView view;
    final boolean allowEntranceEvent;
    final boolean firstUnlock;

    JudgeAdWallCallback(SoundBottomUnlockView view, boolean allowEntranceEvent, boolean firstUnlock) {
        this.view = view;
        this.allowEntranceEvent = allowEntranceEvent;
        this.firstUnlock = firstUnlock;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        // 广告墙判断操作切换到主线程执行
        IreaderApplication
                .getInstance()
                .runOnUiThread(new ApplyAdWallStatusTask(this, bundle));
    }
}
