/*
 * Holds one chapter's play credentials. isValid is its only logic, and it needs status 1 and a
 * non-empty token.
 */
package com.torbedor.iReader.voice.entity;

import android.text.TextUtils;

/**
 * 有声书一章的播放凭据：token、播放地址、音质，存在本地（按专辑、章节）
 */
public class AlbumAssetBean {

    public int mAlbumId;
    public int mAudioId;
    public String mToken;
    /** token 的类型 */
    public String mTokenType;
    public String mUrl;
    public int mQuality;
    public String mVipCode;
    /** 1 已购买（可播放） */
    public int mStatus;

    /**
     * 已购买且有 token 才能拿来播放
     */
    public boolean isValid() {
        return mStatus == 1 && !TextUtils.isEmpty(mToken);
    }
}
