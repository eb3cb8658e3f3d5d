/*
 * Proxy for the ad module, identified by MODULE_ID, adding ad-view, strategy and loader entry
 * points on top of Proxy.transact. In the code shown, none of these entry points does anything.
 * Both getAdView overloads return null, loadAdStrategy is empty and never calls its callback, and
 * getADNloader returns null.
 */
package com.torbedor.iReader.module.proxy;

import android.content.Context;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.we.ad.adn.IAdn;

/**
 * 广告模块（pluginwebdiff_djad）的代理。广告视图、广告策略和自建ADN加载器都由广告插件提供；
 * 插件未装载时没有广告视图（调用方退回到空容器），也不加载策略。
 */
public class AdProxy extends Proxy {

    public static final String MODULE_ID = "pluginwebdiff_djad";

    public AdProxy() {
        super(MODULE_ID);
    }

    /**
     * @param position 广告位，如 SCREEN、WELFARE_MALL_TAB
     * @return 广告视图，广告模块未装载时为null
     */
    public IAdView getAdView(Context context, Handler handler, String position) {
        return null;
    }

    public IAdView getAdView(Context context, String position) {
        // Forwards with a null Handler.
        return getAdView(context, null, position);
    }

    /**
     * 加载当前用户的广告策略，广告模块未装载时什么也不做
     */
    public void loadAdStrategy(String userName, Callback callback) {
    }

    /**
     * @param type SCREEN、INTERSTITIAL、REWARD
     * @return 自建ADN加载器，广告模块未装载时为null
     */
    public IAdn.IADNloader getADNloader(String type) {
        return null;
    }
}
