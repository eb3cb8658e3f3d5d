/*
 * Handles the SmAntiFraud SDK's server-id callbacks for one BoxIdLoader run and writes the outcome
 * into BoxIdManager's shared static state. A non-empty success id is cached in boxIdResult as a
 * server result. When loading counts as complete, it also sets boxLoaded, clears loadingBoxId,
 * reports an event and starts an upload. An error clears loadingBoxId and falls back to the SDK's
 * local device id before reporting and uploading.
 */
package com.dj.cihuai.boxid;

import static com.dj.cihuai.boxid.BoxIdManager.boxIdResult;
import static com.dj.cihuai.boxid.BoxIdManager.boxLoaded;
import static com.dj.cihuai.boxid.BoxIdManager.callbackCount;
import static com.dj.cihuai.boxid.BoxIdManager.lastBoxId;
import static com.dj.cihuai.boxid.BoxIdManager.loadingBoxId;
import static com.dj.cihuai.boxid.BoxIdManager.reportBoxIdEvent;
import static com.dj.cihuai.boxid.BoxIdManager.uploadBoxId;

import android.text.TextUtils;

import com.dj.cihuai.boxid.BoxIdManager.BoxIdResult;
import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.ishumei.util.SMUtil;
import com.torbedor.iReader.tools.LOG;

class BoxIdCallback implements SmAntiFraud.IServerSmidCallback {
    final BoxIdLoader loader;

    BoxIdCallback(BoxIdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onError(int i) {
        LOG.I("shumei_SMInitManager", "onIdError: " + i);
        // Clearing the flag lets a later BoxIdLoader run request again.
        loadingBoxId = false;
        String deviceId = SmAntiFraud.getDeviceId();
        // An existing result is kept, so an earlier server id is never replaced by the local one.
        // Because fromServer is false here, a successful upload of this id does not set uploaded.
        if (boxIdResult == null && !TextUtils.isEmpty(deviceId)) {
            // 缓存本地数美id
            boxIdResult = new BoxIdResult(deviceId, false);
        }
        reportBoxIdEvent("请求数美失败", "onError:" + i);
        uploadBoxId("请求数美失败");
    }

    @Override
    public void onSuccess(String s) {
        LOG.I("shumei_SMInitManager", "onIdSuccess: " + s + ", time:" + callbackCount.incrementAndGet());
        if (TextUtils.isEmpty(s)) {
            LOG.I("shumei_SMInitManager", "onIdSuccess: 请求数美失败: boxId为空");
            reportBoxIdEvent("请求数美失败", "boxId为空:" + s);
        } else {
            if (SMUtil.INSTANCE.isBoxId(s)) {
                lastBoxId = s;
            }
            // 缓存服务器接口获得的数美id
            boxIdResult = new BoxIdResult(s, true);
            // create() 已返回，或回调来自其他线程时，才视为加载完成
            if (loader.created || loader.callerThread != Thread.currentThread()) {
                // This runs only when create() has returned or the callback is on another thread.
                // If the SDK calls back synchronously inside create() on the loader thread, only
                // boxIdResult is cached and loadingBoxId stays true.
                boxLoaded = true;
                loadingBoxId = false;
                LOG.I("shumei_SMInitManager", "onIdSuccess: 请求数美成功");
                reportBoxIdEvent("请求数美成功", "time:" + callbackCount.get());
                uploadBoxId("请求数美成功");
            }
        }
    }
}
