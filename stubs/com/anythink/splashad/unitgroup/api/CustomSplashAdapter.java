// Stand-in for the AnyThink (TopOn) SDK's splash adapter base (the SDK is not shipped; nothing loads adapters).
package com.anythink.splashad.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomSplashAdapter extends ATBaseAdAdapter {
    protected CustomSplashEventListener mImpressionListener;

    public abstract void show(Activity activity, ViewGroup container);
}
