/*
 * Shows a throttled hint toast for download-type ads. showDownloadToast filters the adapter, then
 * showToast checks the per-slot toast type, the global interval since the last toast stored in
 * PreferenceStore, and a non-empty configured text. Only when all of these pass does it schedule
 * the toast 600 ms later and record the time. Config is read through AdServiceLocator on each
 * call, so values can change at runtime.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dj.cihuai.toast.ChapListCallback;
import com.elravo.baseutil.StringUtil;
import com.elravo.common.ThreadManager;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.PreferenceStore;
import com.elravo.sdk.util.ResourceUtil;

public class DownloadToastHelper {

    public static boolean shouldShowToast() {
        // The interval is in seconds from config, default 10. With the last toast at 1,000,000 ms
        // and now 1,012,000 ms, 12,000 > 10,000, so a toast is allowed; the comparison is strict.
        return System.currentTimeMillis() - getLastToastTime() > AdServiceLocator.getAdContext().getSdkConfig().getLong("" +
                "noah_dl_toastinterval", 10L) * 1000L;
    }

    public static void recordToastShown() {
        PreferenceStore.getInstance().saveToastTime();
    }

    public static long getLastToastTime() {
        return PreferenceStore.getInstance().getToastTime();
    }

    public static void showDownloadToast(@Nullable AdnAdapter adnAdapter) {
        // Skips null adapters, adn id 1, and adapters that are not download type.
        if (null == adnAdapter || adnAdapter.getAdnInfo().getAdnId() == 1 || !adnAdapter.isDownloadType()) {
            return;
        }
        showToast(adnAdapter.getAdnInfo().getSlotKey());
    }

    public static  void showToast(String slotKey) {
        //  noah_dl_toast<=0 不弹 =1 短时间弹窗 其他 长时间弹窗
        final int toastType = getToastType(slotKey);
        // The default of 0 means a slot shows nothing unless it is configured.
        if (toastType <= 0) {
            return;
        }
        if (!shouldShowToast()) {
            return;
        }
        final String toastText = AdServiceLocator.getAdContext().getSdkConfig().getString("noah_dl_toasttext", "下载APP时,可在系统通知栏中管理下载进度");
        // An empty configured text turns the toast off.
        if (StringUtil.isEmpty(toastText)) {
            return;
        }

        ThreadManager.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                // Uses the application context because the toast is built later, outside any
                // particular activity.
                Context context = AdEngine.getApplicationContext();
                View toastView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_sdk_notice_toast_layout"), null);
                TextView textView = (TextView) toastView.findViewById(ResourceUtil.getId("noah_sdk_toast_tv"));
                textView.setText(toastText);
                textView.setTextColor(0xffffffff);
                textView.setBackground(ResourceUtil.getDrawable("noah_sdk_toast_shape"));

                Toast toast = new Toast(context);
                toast.setView(toastView);
                toast.setGravity(17, 0, 0);
                // Any type other than 1 gives a long toast.
                toast.setDuration( toastType != 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

                ChapListCallback.show(toast);
            }
        }, 600L);

        // The time is recorded at scheduling, before the delayed toast appears, so a second call
        // within the 600 ms delay is already throttled.
        recordToastShown();
    }

    public static int getToastType(String slotKey) {
        return AdServiceLocator.getAdContext().getSdkConfig().getSlotInt(slotKey, "noah_dl_toast", 0);
    }
}
