package com.torbedor.iReader.ad.window;

import android.os.Bundle;

/**
 * Something that happened to an ad (loaded, shown, clicked, closed, failed) with its data.
 */
public class AdEvent {

    public static final int TYPE_LOADED = 1;
    public static final int TYPE_SHOW = 2;
    public static final int TYPE_CLICK = 3;
    public static final int TYPE_CLOSE = 4;
    public static final int TYPE_ERROR = 5;

    public interface Listener {
        void onAdEvent(AdEvent event);
    }

    public final int type;
    public final Bundle data;

    public AdEvent(int type, Bundle data) {
        this.type = type;
        this.data = data == null ? new Bundle() : data;
    }
}
