/*
 * Handles the HTTP reply to a DRM play-token request for the controller's current chapter. Message
 * 0 only shows a failure toast; message 5 parses the JSON body and stores the vip code on the
 * controller. A zero code with a non-empty token posts TokenSaveRunnable, which saves the token
 * and replays the current chapter only if playKey still matches the chapter playing. Any other
 * reply becomes message 412 carrying the server text, when fee handling is active for the book;
 * otherwise playback is retried through RetryPlayRunnable. Other message ids do nothing.
 */
package com.torbedor.iReader.voice.media;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.dj.cihuai.club.ClubFeeHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.logic.AlbumAssetManager;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

class DrmTokenListener implements OnHttpEventListener {
    final PlayerController2 controller;
    /**
     * Key the request was made for, compared later with "<bookId>_<chapterId>_play" built from the
     * controller.
     */
    final String playKey;
    /**
     * Quality copied into the saved asset record.
     */
    final int quality;

    DrmTokenListener(PlayerController2 controller, String playKey, int quality) {
        this.controller = controller;
        this.playKey = playKey;
        this.quality = quality;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int msgId, Object param) {
        switch (msgId) {
            case 0:
                // 请求失败，直接提示
                APP.showToast(R.string.drm_alubum_requst_token_fail);
                break;
            case 5: {
                //播放token 的key
                controller.lastPlayKey = playKey;
                // When the JSON does not parse these defaults stay, so code 0 with an empty token
                // takes the failure path below.
                int code = 0;
                String msg = "", type = "", token = "";
                int vipStatus = 0;
                try {
                    JSONObject json = new JSONObject((String) param);
                    code = json.optInt("code");
                    msg = json.optString("msg");
                    vipStatus = json.optJSONObject("body").optInt("vipStatus");
                    controller.vipCode = json.optJSONObject("body").optString("vipCode");
                    token = json.optJSONObject("body").optString("token");
                    type = json.optJSONObject("body").optString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 检测如果内容有效且有token值，则保存token并继续播放
                if (code == 0 && !TextUtils.isEmpty(token)) {
                    controller.mHandler.post(new TokenSaveRunnable(this, token, type));
                    break;
                }

                // Failure details are tied to the controller's current book and chapter ids, which
                // become arg1 and arg2 of message 412.
                DrmResultInfo drmResultInfo = new DrmResultInfo(code, msg, controller.playBookId, controller.playChapterId, vipStatus);
                Message message = Message.obtain();
                message.what = 412;
                message.arg1 = drmResultInfo.bookId;
                message.arg2 = drmResultInfo.chapterId;
                Bundle bundle = new Bundle();
                bundle.putString("KEY_TOKEN_INVALID_MSG", drmResultInfo.msg);
                // The not-logged-in flag is true only for code 50000.
                bundle.putBoolean("KEY_TOKEN_UN_LOGIN", ((code == 50000)));
                bundle.putInt("KEY_DRM_STATUS", drmResultInfo.mStatus);
                message.setData(bundle);
                // Fee handling active for the book receives the error message; otherwise the
                // chapter is simply played again.
                if (ClubFeeHelper.getInstance()
                        .isActiveForBook(controller.playBookId)) {
                    controller.mHandler.sendMessage(message);
                } else {
                    controller.mHandler.post(new RetryPlayRunnable(this));
                }
                break;
            }
        }
    }

    /**
     * Runs on the controller's handler and saves a token received for playKey.
     */
    static class TokenSaveRunnable implements Runnable {
        final DrmTokenListener listener;
        final String token;
        final String type;

        TokenSaveRunnable(DrmTokenListener listener, String token, String type) {
            this.listener = listener;
            this.token = token;
            this.type = type;
        }

        @Override
        public void run() {
            //确保返回和current播放的是同一章节
            if (listener.playKey.equals(listener.controller.playBookId + "_" + listener.controller.playChapterId + "_play")) {
                // For example playKey "12_34_play" matches only while book 12, chapter 34 is
                // playing; after a switch the token is dropped.
                AlbumAssetBean bean = new AlbumAssetBean();
                bean.mAlbumId = listener.controller.playBookId;
                bean.mAudioId = listener.controller.playChapterId;
                bean.mToken = token;
                bean.mTokenType = type;
                bean.mQuality = listener.quality;
                bean.mVipCode = listener.controller.vipCode;
                // Stored with status 1, unlike the bundle status saved in ChapterFeeCallback.
                bean.mStatus = 1;
                try {
                    AlbumAssetManager.getInstance()
                            .getAccountStore(listener.controller.accountId)
                            .saveAsset(bean);
                } catch (Exception e) {
                    LOG.e(e);
                }
                // tokenType is updated whether or not the asset save succeeded.
                listener.controller.tokenType = type;
                // The token is also set on the current chapter so that replayCurrent uses it.
                listener.controller.mCurrentChapter.mToken = token;
                listener.controller.replayCurrent();
            }
        }
    }

    /**
     * Replays whatever chapter the controller holds when the runnable runs, not the one requested.
     */
    static class RetryPlayRunnable implements Runnable {
        final DrmTokenListener listener;

        RetryPlayRunnable(DrmTokenListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.controller.playChapter(listener.controller.playBookId, listener.controller.playChapterId);
        }
    }
}
