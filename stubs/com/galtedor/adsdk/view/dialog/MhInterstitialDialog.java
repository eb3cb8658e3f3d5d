// Stand-in for a dialog of the Galtedor (FL) ad SDK (SDK not shipped): only the un-woven show/dismiss its weave hook calls.
package com.galtedor.adsdk.view.dialog;

import android.app.Dialog;
import android.content.Context;

public class MhInterstitialDialog extends Dialog {
    public MhInterstitialDialog(Context context) {
        super(context);
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
