/*
 * Interface for one ad slot's view: lifecycle, loading, drawing and night-mode calls, plus
 * transact, a Bundle channel keyed by transact_command that AdUtil uses for most slot commands.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * 广告模块提供给宿主的广告视图
 */
public interface IAdView {

    void initAdManager();

    boolean isClickableAd();

    Intent getIntent();

    void setExtras(Bundle extras);

    View getAdView(Bundle param);

    void cancelAdListener();

    boolean loadAd();

    boolean isEnterAd();

    void setAdTimeout(long timeout);

    void onDestroy();

    boolean drawVideoBitmap(Canvas canvas, Bundle param);

    void startNightAnim();

    void closeNightAnim();

    /**
     * 以 transact_command 指定命令与广告视图通信
     */
    Bundle transact(Bundle params, Callback callback);
}
