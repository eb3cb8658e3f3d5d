// Stand-in for a dialog of the TapTap ad SDK (SDK not shipped): only the un-woven show/dismiss its weave hook calls.
package com.tapsdk.tapad.internal.hooks.dialog;

import android.app.Dialog;
import android.content.Context;

public class DialogMidDrawHook extends Dialog {
    public DialogMidDrawHook(Context context) {
        super(context);
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
