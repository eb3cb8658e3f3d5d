package com.torbedor.iReader.app.ui;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * OAID start-up for EMUI 9 to 10.1, where the MSA SDK must be initialised off the calling thread:
 * the init runs on its own thread and its result code comes back through the callback.
 */
public final class HwOAIDFix {

    public static final HwOAIDFix INSTANCE = new HwOAIDFix();

    private HwOAIDFix() {
    }

    public void initSdk(final Context context, final boolean isLogOn, final boolean isGetOAID, final boolean isGetVAID,
                        final boolean isGetAAID, final IIdentifierListener listener, final Function1<Object, Unit> callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    code = MdidSdkHelper.InitSdk(context, isLogOn, isGetOAID, isGetVAID, isGetAAID, listener);
                } catch (Throwable e) {
                    code = 0;
                }
                if (callback != null) {
                    callback.invoke(code);
                }
            }
        }, "HwOAIDFix");
        thread.start();
    }
}
