/*
 * Adds a full-screen view tinted with FILTER_COLOR through WindowManager while the read config's
 * mProtectEyes is on, and removes it when the service is destroyed. Every start checks the setting
 * again: when it is off the service stops, and when it is on showFilter runs. showFilter returns
 * early if a view is already attached, so repeated starts never stack layers.
 */
package com.torbedor.iReader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

/**
 * Eye protection: a warm translucent layer over the whole screen while the setting is on. The layer
 * needs the permission to draw over other apps; without it nothing is shown.
 */
public class ScreenFilterService extends Service {

    private static final String TAG = "ScreenFilterService";
    /**
     * Amber at 20% opacity.
     */
    public static final int FILTER_COLOR = 0x33FF9A00;

    /**
     * Set only after addView succeeds, so null means no layer is on screen and a later start tries
     * again, for example once the permission is granted.
     */
    private View filterView;

    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, ScreenFilterService.class));
        } catch (Exception e) {
            LOG.E(TAG, "start: " + e);
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, ScreenFilterService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            stopSelf();
            return START_NOT_STICKY;
        }
        showFilter();
        // Sticky: if the system kills the service it is recreated, and onStartCommand checks the
        // setting again.
        return START_STICKY;
    }

    private void showFilter() {
        if (filterView != null) {
            return;
        }
        // The runtime overlay permission exists from API 23; older versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            LOG.I(TAG, "no overlay permission");
            return;
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; older versions use the
        // system overlay type.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        // Not focusable and not touchable, so keys and touches pass through to the windows
        // underneath; MATCH_PARENT with LAYOUT_IN_SCREEN covers the whole screen, and TRANSLUCENT
        // keeps the color's alpha.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        View view = new View(this);
        view.setBackgroundColor(FILTER_COLOR);
        try {
            wm.addView(view, lp);
            filterView = view;
        } catch (Exception e) {
            LOG.E(TAG, "addView: " + e);
        }
    }

    @Override
    public void onDestroy() {
        if (filterView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                try {
                    // Errors on removal are ignored and the reference is cleared anyway.
                    wm.removeView(filterView);
                } catch (Exception ignore) {
                }
            }
            filterView = null;
        }
        super.onDestroy();
    }
}
