package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Content of a dialog that the driver module hands to the host: the host puts getContentView()
 * into its dialog, passes the arguments and its reply callback through bindData, and the content
 * reports its buttons through that callback.
 */
public abstract class ChapListCallback {

    /**
     * Where button results go; null once the dialog is gone.
     */
    protected Callback callback;

    /**
     * Dims the content in night mode (drawn over it by the content view).
     */
    protected final Paint nightPaint = new Paint();

    public ChapListCallback() {
        nightPaint.setColor(Color.argb(Math.round(PluginRely.getNightPercentDim() * 255f), 0, 0, 0));
    }

    public abstract View getContentView();

    public void bindData(Bundle bundle, Callback callback) {
        this.callback = callback;
    }

    /**
     * The dialog goes away: no more replies reach the host.
     */
    public void onDialogDismiss() {
        callback = null;
    }
}
