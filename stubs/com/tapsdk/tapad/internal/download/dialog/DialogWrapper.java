// Stand-in for a dialog of the TapTap ad SDK (SDK not shipped): only the un-woven show/dismiss its weave hook calls.
package com.tapsdk.tapad.internal.download.dialog;

import android.app.Dialog;
import android.content.Context;

public class DialogWrapper extends Dialog {
    public DialogWrapper(Context context) {
        super(context);
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
