/*
 * Empty IAdView that is a plain RelativeLayout with no content. Every query answers false or null
 * and every command does nothing, so a caller such as ShowAdActivity gets an attachable View that
 * loads no ad, offers no follow-up intent and is never clickable. The constructor taking an
 * Activity and a Handler stores both, but no method uses them.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;

/**
 * 类的描述：开屏广告的空实现
 */
public class WelcomeAdEmpty extends RelativeLayout implements IAdView {
    private Handler handler = null;
    private Activity activity;
    private Context context;

    @Override
    public void initAdManager() {

    }

    public WelcomeAdEmpty(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public WelcomeAdEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public WelcomeAdEmpty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public WelcomeAdEmpty(Activity context, Handler handler) {
        super(context);
        this.context = context;
        this.activity = context;
        this.handler = handler;
        init();
    }

    private void init() {

    }

    @Override
    public boolean isClickableAd() {
        return false;
    }

    @Override
    public Intent getIntent() {
        // Null, so ShowAdActivity starts no follow-up activity before finishing.
        return null;
    }

    @Override
    public void setExtras(Bundle extras) {

    }

    @Override
    public View getAdView(Bundle param) {
        return null;
    }

    @Override
    public void cancelAdListener() {

    }

    @Override
    public boolean loadAd() {
        // Always false; in ShowAdActivity a retry message 24 therefore turns directly into a
        // close.
        return false;
    }

    @Override
    public boolean isEnterAd() {
        // False, so onResume in ShowAdActivity does not finish because of this view.
        return false;
    }

    @Override
    public void setAdTimeout(long timeout) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean drawVideoBitmap(Canvas canvas, Bundle param) {
        return false;
    }

    @Override
    public void startNightAnim() {
    }

    @Override
    public void closeNightAnim() {
    }

    @Override
    public Bundle transact(Bundle params, Callback callback) {
        // Returns no reply and never invokes the callback, so callers reading the result must
        // handle null.
        return null;
    }
}
