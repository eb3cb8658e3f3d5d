/*
 * Registers a call-state listener with the telephony service and passes every call-state change on
 * to the given listener; release unregisters it. The constructor stops early, without an error,
 * when there is no app context, no listener or no telephony service, and release then has nothing
 * to undo. Registration is posted to the main looper, so it runs after the constructor has
 * returned.
 */
package com.torbedor.iReader.read.TtsNew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

/**
 * 监听来电，转给播放器（响铃、接通时暂停，挂断后接着放）。没有读电话状态的权限时不监听
 */
public class PhoneStateChangeManager {

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneListener;
    private boolean released;

    public PhoneStateChangeManager(final IPhoneStateChangeListener listener) {
        Context context = APP.getAppContext();
        if (context == null || listener == null) {
            return;
        }
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If release ran before this posted task, the released flag makes the task skip
                // registration entirely.
                if (released) {
                    return;
                }
                // PhoneStateListener 要在有 Looper 的线程上建
                phoneListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String phoneNumber) {
                        listener.onCallStateChanged(state, phoneNumber);
                    }
                };
                try {
                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                } catch (SecurityException e) {
                    LOG.e(e);
                    phoneListener = null;
                }
            }
        });
    }

    public void release() {
        released = true;
        if (telephonyManager != null && phoneListener != null) {
            try {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            } catch (SecurityException e) {
                LOG.e(e);
            }
        }
        // Clearing the field makes a second call to release do nothing.
        phoneListener = null;
    }
}
