// Stand-in for a dialog of the Elravo (Noah) ad SDK (SDK not shipped): only the un-woven show/dismiss its weave hook calls.
package com.elravo.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class SdkDialog extends Dialog {
    public SdkDialog(Context context) {
        super(context);
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
